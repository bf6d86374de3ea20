/*
 * On save, stops the preview and passes c.b a d_2 made from videoPath, an e_2 for a new .gif path
 * and the shared listener. The output goes to the image directory, where MediaLoader.loadImages
 * lists it only when withGif is true.
 */
package com.daltaRex.activity.function

import android.content.Context
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.util.FileUtils
import d.c
import d.d_2
import org.jetbrains.anko.startActivity

/** Writes the video as a GIF into the image directory. */
class ToGifActivity : BaseActivity() {

    override fun initViews() {
        setupVideoPreview("视频转GIF")
    }

    override fun save() {
        releaseResources()
        val path = App.getContext().imageDir + "/gif_" + FileUtils.getUniqueName() + ".gif"
        c.b(d_2(videoPath), c.e_2(path), getEditListener(path))
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_video

    companion object {
        fun launch(context: Context, path: String) {
            context.startActivity<ToGifActivity>("videoPath" to path)
        }
    }
}
