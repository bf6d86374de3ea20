/*
 * Tracks the chosen turn in degrees, shows it only by rotating the preview view, and on save
 * passes it to d_2's j for a new rotate_ file.
 */
package com.daltaRex.activity.function

import android.content.Context
import android.widget.Toast
import android.widget.VideoView
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.ViewIds
import com.daltaRex.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import d.c
import d.d_2
import org.jetbrains.anko.startActivity

/** Each tap turns the preview a further 90° clockwise; save writes the turned video. */
class RotateActivity : BaseActivity() {
    private var degrees = 0

    override fun initViews() {
        if (!setupVideoPreview("视频旋转")) return
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_rotate).setOnClickListener {
            // The values cycle 0, 90, 180, 270 and back to 0, so the fourth tap undoes the turn.
            degrees = (degrees + 90) % 360
            // Only the view turns; the source file is untouched until save.
            findViewById<VideoView>(ViewIds.video_view).rotation = degrees.toFloat()
        }
    }

    override fun save() {
        // A full turn gives the source back, so nothing is exported.
        if (degrees == 0) {
            Toast.makeText(this, "未修改，无需保存！", Toast.LENGTH_SHORT).show()
            return
        }
        // The no-change branch returns before this line, so the preview keeps playing when nothing
        // is saved.
        releaseResources()
        val path = App.getContext().videoDir + "/rotate_" + FileUtils.getUniqueName() + ".mp4"
        c.b(d_2(videoPath).j(degrees, false), c.e_2(path), getEditListener(path))
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_rotate

    companion object {
        fun launch(context: Context, path: String) {
            context.startActivity<RotateActivity>("videoPath" to path)
        }
    }
}
