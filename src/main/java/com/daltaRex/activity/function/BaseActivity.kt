/*
 * Every editor follows the same lifecycle: onCreate sets layoutId's layout and calls initViews,
 * which usually calls setupVideoPreview and returns early when the source is missing. Source paths
 * come from the intent extras, and each preview started by loadVideo is tracked so that
 * releaseResources can stop it. A subclass's save builds an output path and passes
 * getEditListener(path) on; the listener shows the loading dialog as soon as it is made and closes
 * it in either outcome.
 */
package com.daltaRex.activity.function

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.daltaRex.R
import com.daltaRex.util.MediaLoader
import com.luck.picture.lib.PictureSelector
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import d.e_2
import java.io.File

/**
 * Base of the editors and previews: the media handed in by the intent extras, the top bar with
 * back and save, the loading dialog, the preview player and the listener that finishes a save.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract val layoutId: Int

    abstract fun initViews()

    val context: Context get() = this

    /**
     * Extras are read on first access, and a missing one becomes "" or an empty list;
     * File("").exists() is false, so hasVideo then reports the file as missing.
     */
    val videoPath: String by lazy { intent.getStringExtra("videoPath") ?: "" }
    val videoPaths: ArrayList<String> by lazy { intent.getStringArrayListExtra("videoPaths") ?: ArrayList() }
    val audioPath: String by lazy { intent.getStringExtra("audioPath") ?: "" }
    val imagePath: String by lazy { intent.getStringExtra("imagePath") ?: "" }

    private var loadingDialog: QMUITipDialog? = null
    private val playing = ArrayList<VideoView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        initViews()
    }

    /** The top bar's save button; the editors that work through startTrimming keep this. */
    open fun save() {
        startTrimming()
    }

    open fun startTrimming() {
    }

    fun setupTopBar(topBar: QMUITopBarLayout, title: String) {
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener { save() }
    }

    /** The top bar with title and, when the picked video is there, its preview in video_view. */
    fun setupVideoPreview(title: String): Boolean {
        setupTopBar(findViewById(R.id.top_bar), title)
        return hasVideo().also { if (it) loadVideo(findViewById(R.id.video_view), videoPath) }
    }

    fun hasVideo() = hasMedia(File(videoPath).exists())

    fun checkVideoPaths() = hasMedia(videoPaths.size >= 2 && videoPaths.all { File(it).exists() }, "请至少选择两个视频")

    fun hasAudio() = hasMedia(File(audioPath).exists())

    fun hasImage() = hasMedia(File(imagePath).exists())

    /**
     * On false it shows a toast and finishes the activity, but finish does not stop the running
     * method, so callers such as initViews must return on false themselves.
     */
    private fun hasMedia(present: Boolean, message: String = "文件不存在或已被删除"): Boolean {
        if (!present) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            finish()
        }
        return present
    }

    fun showLoading() {
        // The dialog is built once and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在处理...")
                .create(false)
        }
        loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    fun loadVideo(videoView: VideoView, path: String) {
        // Every started preview is recorded so releaseResources and onDestroy can stop it.
        playing.add(videoView)
        videoView.setVideoPath(path)
        videoView.start()
    }

    fun releaseResources() {
        playing.forEach { it.stopPlayback() }
        playing.clear()
    }

    /**
     * The listener for a save into path: loading shows while it runs; when it is done the file
     * is scanned into the gallery and previewed, and on failure the unfinished output is deleted.
     */
    fun getEditListener(path: String): e_2 {
        // Shown as soon as the listener is created, while the save call's arguments are still
        // being evaluated, so before the call it is handed to begins.
        showLoading()
        return object : e_2 {
            override fun a(progress: Float) {
            }

            override fun b() {
                // runOnUiThread runs the block at once on the UI thread and posts it from any
                // other thread, so the dialog and toasts are touched only on the UI thread.
                runOnUiThread {
                    hideLoading()
                    // Removes the output at path; the activity stays open so the user can try
                    // saving again.
                    MediaLoader.deleteFile(this@BaseActivity, path)
                    Toast.makeText(this@BaseActivity, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show()
                }
            }

            override fun c() {
                runOnUiThread {
                    hideLoading()
                    // Asks the media scanner to index the new file, then opens it in
                    // PictureSelector's preview before the editor closes.
                    MediaLoader.saveToGallery(this@BaseActivity, path)
                    Toast.makeText(this@BaseActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                    PictureSelector.create(this@BaseActivity).externalPictureVideo(path)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog from staying attached to a destroyed window.
        loadingDialog?.dismiss()
        releaseResources()
        super.onDestroy()
    }
}
