package com.daltaRex.activity.function

import android.content.Context
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.ViewIds
import com.daltaRex.util.FileUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import d.c
import org.jetbrains.anko.startActivity

/** Writes the video's sound track as an audio file into the audio directory. */
class ExtractionAudioActivity : BaseActivity() {

    override fun initViews() {
        setupTopBar(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "提取声音")
        if (hasVideo()) loadVideo(findViewById(ViewIds.video_view), videoPath)
    }

    override fun save() {
        releaseResources()
        val path = App.getContext().audioDir + "/audio_" + FileUtils.getUniqueName() + ".m4a"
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
