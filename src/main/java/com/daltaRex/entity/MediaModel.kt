package com.daltaRex.entity

/** A saved work: flag 0 image, 1 audio, 2 video. */
data class MediaModel(val path: String, val flag: Int)
