/*
 * Items are drawable resource ids; each row inflates item_icon and shows its id in iv_icon. The
 * class is open so SettingsAdapter reuses it unchanged.
 */
package com.daltaRex.adapter

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.daltaRex.R

/** A grid of icons, one per tool; a tap reports the icon's position. */
open class ToolGridAdapter(icons: List<Int>) : BaseQuickAdapter<Int, QuickViewHolder>(icons) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.item_icon, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Int?) {
        // A null item leaves the row as it was inflated.
        holder.setImageResource(R.id.iv_icon, item ?: return)
    }
}
