package com.daltaRex.adapter

/** The settings entries of the "mine" screen: an icon each, like the tool grid. */
class SettingsAdapter(icons: List<Int>) : ToolGridAdapter(icons)
