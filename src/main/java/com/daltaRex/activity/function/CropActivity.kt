/*
 * Lets the user choose a span with the seek bar's two thumbs. Each thumb change updates the time
 * labels and the whole-second fields startTime and endTime. save passes startTime and the span
 * length to d_2's a.
 */
package com.daltaRex.activity.function

import android.content.Context
import android.widget.TextView
import android.widget.VideoView
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.ViewIds
import com.daltaRex.util.FileUtils
import com.daltaRex.util.MediaLoader
import com.daltaRex.util.TextFormat
import com.daltaRex.view.VideoSliceSeekBar
import d.c
import d.d_2
import org.jetbrains.anko.startActivity

/** Trims the video to the range chosen on the two-thumb bar, in whole seconds. */
class CropActivity : BaseActivity() {
    private var startTime = 0
    private var endTime = 0

    override fun initViews() {
        if (!setupVideoPreview("视频裁剪")) return
        // The bar is set up only once the video is prepared, because mp.duration (in milliseconds)
        // is known only then; a save before that passes 0 and 0.
        findViewById<VideoView>(ViewIds.video_view).setOnPreparedListener { mp ->
            findViewById<VideoSliceSeekBar>(ViewIds.video_seek_bar).setSeekBarChangeListener(object : VideoSliceSeekBar.SeekBarChangeListener {
                override fun SeekBarValueChanged(leftThumb: Int, rightThumb: Int) {
                    findViewById<TextView>(ViewIds.tv_time_start).text = MediaLoader.formatDuration(leftThumb)
                    findViewById<TextView>(ViewIds.tv_time_end).text = MediaLoader.formatDuration(rightThumb)
                    // Integer division drops the milliseconds: thumbs at 1500 and 9800 ms give 1
                    // and 9, a span of 8 seconds.
                    startTime = leftThumb / 1000
                    endTime = rightThumb / 1000
                    findViewById<TextView>(ViewIds.tv_video_cutter_time).text =
                        TextFormat.formatDuration("裁剪时长：", endTime, startTime)
                }
            })
            findViewById<VideoSliceSeekBar>(ViewIds.video_seek_bar).apply {
                setMaxValue(mp.duration)
                setLeftProgress(0)
                setRightProgress(mp.duration)
                // A gap of 1000 ms keeps endTime at least one above startTime after the division,
                // as long as the video lasts a second or more.
                setProgressMinDiff(1000)
            }
        }
    }

    override fun save() {
        releaseResources()
        val path = App.getContext().videoDir + "/crop_" + FileUtils.getUniqueName() + ".mp4"
        c.b(d_2(videoPath).a(startTime, endTime - startTime), c.e_2(path), getEditListener(path))
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_crop

    companion object {
        fun launch(context: Context, path: String) {
            context.startActivity<CropActivity>("videoPath" to path)
        }
    }
}
