/*
 * Stops the preview on save and passes c.a an argument list that reads videoPath and writes to a
 * new, uniquely named .m4a path, together with the shared save listener.
 */
package com.daltaRex.activity.function

import android.content.Context
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.util.FileUtils
import d.c
import org.jetbrains.anko.startActivity

/** Writes the video's sound track as an audio file into the audio directory. */
class ExtractionAudioActivity : BaseActivity() {

    override fun initViews() {
        setupVideoPreview("提取声音")
    }

    override fun save() {
        releaseResources()
        val path = App.getContext().audioDir + "/audio_" + FileUtils.getUniqueName() + ".m4a"
        // As ffmpeg options, -vn leaves out the picture and -c:a aac encodes the sound as AAC, the
        // codec an .m4a file holds.
        c.a(listOf("-i", videoPath, "-vn", "-c:a", "aac", path), getEditListener(path))
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_video

    companion object {
        fun launch(context: Context, path: String) {
            context.startActivity<ExtractionAudioActivity>("videoPath" to path)
        }
    }
}
