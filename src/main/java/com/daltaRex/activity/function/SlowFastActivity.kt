/*
 * Reads the chosen speed from the radio group, stops the preview and passes c.a an argument list
 * that retimes the picture and the sound by the same factor.
 */
package com.daltaRex.activity.function

import android.content.Context
import android.widget.RadioGroup
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.ViewIds
import com.daltaRex.util.FileUtils
import d.c
import org.jetbrains.anko.startActivity

/** Writes the video at the chosen speed; picture and sound change speed together. */
class SlowFastActivity : BaseActivity() {

    override fun initViews() {
        setupVideoPreview("视频变速")
    }

    override fun save() {
        // else covers the half-speed button and also no selection at all (checked id -1), so 0.5
        // is the default.
        val speed = when (findViewById<RadioGroup>(ViewIds.rg_speed).checkedRadioButtonId) {
            ViewIds.rb_speed_one_half -> "1.5"
            ViewIds.rb_speed_double -> "2.0"
            else -> "0.5"
        }
        releaseResources()
        val path = App.getContext().videoDir + "/speed_" + FileUtils.getUniqueName() + ".mp4"
        // setpts=PTS/2.0 halves every frame's timestamp, so a frame at 4 s shows at 2 s, and
        // atempo=2.0 plays the sound twice as fast to stay in step.
        c.a(listOf("-i", videoPath, "-filter:v", "setpts=PTS/$speed", "-filter:a", "atempo=$speed", path),
            getEditListener(path))
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_slow_fast

    companion object {
        fun launch(context: Context, path: String) {
            context.startActivity<SlowFastActivity>("videoPath" to path)
        }
    }
}
