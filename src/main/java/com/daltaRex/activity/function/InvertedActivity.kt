/*
 * Stops the preview on save and passes c.a an argument list that reads videoPath and writes a new
 * reverse_ file in the video directory, with the shared save listener.
 */
package com.daltaRex.activity.function

import android.content.Context
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.util.FileUtils
import d.c
import org.jetbrains.anko.startActivity

/** Writes the video played backwards, picture and sound. */
class InvertedActivity : BaseActivity() {

    override fun initViews() {
        setupVideoPreview("视频倒放")
    }

    override fun save() {
        releaseResources()
        val path = App.getContext().videoDir + "/reverse_" + FileUtils.getUniqueName() + ".mp4"
        // reverse and areverse reverse the frames and the samples; both are needed, or the picture
        // and the sound would run in opposite directions.
        c.a(listOf("-i", videoPath, "-vf", "reverse", "-af", "areverse", path), getEditListener(path))
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_video

    companion object {
        fun launch(context: Context, path: String) {
            context.startActivity<InvertedActivity>("videoPath" to path)
        }
    }
}
