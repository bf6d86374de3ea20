/*
 * Binds each MediaModel to an item_work row: the file's name from its path, and an image chosen by
 * flag.
 */
package com.daltaRex.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.daltaRex.R
import com.daltaRex.entity.MediaModel
import java.io.File

/** The saved works: a picture or a video's frame, or the play icon for a sound, and the name. */
class WorkAdapter(works: List<MediaModel>) : BaseQuickAdapter<MediaModel, QuickViewHolder>(works) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.item_work, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: MediaModel?) {
        item ?: return
        holder.setText(R.id.tv_work_name, File(item.path).name)
        val image = holder.getView<ImageView>(R.id.iv_work)
        // Flag 1 marks audio, which has no picture to load, so a fixed icon stands in. Flags 0 and
        // 2 load from the path through Glide, which draws a frame for a video file.
        if (item.flag == 1) {
            image.setImageResource(R.mipmap.ic_play)
        } else {
            // Glide.with(image) ties the load to the view's lifecycle.
            Glide.with(image).load(item.path).into(image)
        }
    }
}
