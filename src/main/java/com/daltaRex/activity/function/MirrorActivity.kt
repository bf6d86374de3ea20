/*
 * Plays a video in a loop on a square TextureView, shows it flipped left to right, and lets the
 * user toggle that flip and export the result. When the view's surface becomes available, a
 * MediaPlayer is created on it. Once the player is prepared, adjustVideoLayout squares the view
 * and builds the transform that fits and flips the frame. The mirror button adds another
 * horizontal flip to the same transformMatrix, and save passes the source and a new output path to
 * the editing calls. The lifecycle callbacks pause and resume playback through savedPosition, and
 * destroying the surface releases the player.
 */
package com.daltaRex.activity.function

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.TextureView.SurfaceTextureListener
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.ViewIds
import com.daltaRex.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import d.c
import d.d_2
import org.jetbrains.anko.startActivity

class MirrorActivity : BaseActivity(), SurfaceTextureListener {
    private var surface: Surface? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Playback position in milliseconds, stored in onPause and restored in onResume.
     */
    private var savedPosition = 0
    /**
     * Side of the square view in pixels. It stays 0 until adjustVideoLayout runs after the player
     * is prepared.
     */
    private var videoSize = 0f
    /**
     * Holds every transform applied to the view and is never reset, so each new scale is combined
     * with all earlier ones.
     */
    private val transformMatrix = Matrix()
    /**
     * Starts true because the first transform built by adjustVideoLayout already flips the
     * picture.
     */
    private var mirrored = true

    private fun setupControls() {
        findViewById<TextureView>(ViewIds.texture_view).surfaceTextureListener = this

        findViewById<QMUIAlphaImageButton>(ViewIds.btn_mirror).setColorFilter(
            ContextCompat.getColor(this, R.color.colorPrimary)
        )
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_mirror).setOnClickListener {
            mirrored = !mirrored
            if (mirrored) {
                findViewById<QMUIAlphaImageButton>(ViewIds.btn_mirror).setColorFilter(
                    ContextCompat.getColor(this, R.color.colorPrimary)
                )
            } else {
                findViewById<QMUIAlphaImageButton>(ViewIds.btn_mirror).setColorFilter(
                    Color.WHITE
                )
            }
            // The flip is about the vertical line x = videoSize/2, so the picture stays inside the
            // square. Because postScale multiplies onto the existing matrix, two presses cancel
            // out: with videoSize 1080, x 100 goes to 980 and then back to 100.
            transformMatrix.postScale(
                -1f, 1f,
                videoSize / 2, 0f
            )
            findViewById<TextureView>(ViewIds.texture_view).setTransform(transformMatrix)
            findViewById<TextureView>(ViewIds.texture_view).postInvalidate()
        }
    }

    /**
     * Needs a prepared mediaPlayer, since it reads the video size. It must run only once, because
     * it adds to transformMatrix instead of replacing it.
     */
    private fun adjustVideoLayout() {
        val textureWidth = findViewById<TextureView>(ViewIds.texture_view).width
        val textureHeight = findViewById<TextureView>(ViewIds.texture_view).height
        // Uses the shorter side of the view, for example 1080 for a 1080x1920 view.
        videoSize = Math.min(textureWidth, textureHeight).toFloat()

        val params = findViewById<TextureView>(ViewIds.texture_view).layoutParams as FrameLayout.LayoutParams
        params.width = videoSize.toInt()
        params.height = videoSize.toInt()
        findViewById<TextureView>(ViewIds.texture_view).setLayoutParams(params)

        val videoWidth = mediaPlayer!!.videoWidth.toFloat()
        val videoHeight = mediaPlayer!!.videoHeight.toFloat()
        var scaleX = videoSize / videoWidth
        var scaleY = videoSize / videoHeight

        // The TextureView stretches the frame to fill the square. The preScale below undoes that
        // stretch back to native size, and this translate centres the native frame. For a
        // 1920x1080 video in a 1080 square, the scale is (1.778, 1) and the shift is (-420, 0).
        transformMatrix.preTranslate(
            (videoSize - videoWidth) / 2,
            (videoSize - videoHeight) / 2
        )
        transformMatrix.preScale(videoWidth / videoSize, videoHeight / videoSize)

        // Picks the smaller ratio so the whole frame fits. For example, 0.5625 beats 1, so a width
        // of 1920 becomes 1080.
        scaleX = if (scaleX < scaleY) scaleX else scaleY
        // A negative x scale about the centre mirrors the frame, which is why the preview opens
        // mirrored.
        transformMatrix.postScale(-scaleX, scaleX, videoSize / 2, videoSize / 2)

        findViewById<TextureView>(ViewIds.texture_view).setTransform(transformMatrix)
        findViewById<TextureView>(ViewIds.texture_view).postInvalidate()
    }

    override fun save() {
        // With no flip in effect, it shows a short toast and returns without writing anything.
        if (!mirrored) {
            Toast.makeText(this, "未修改，无需保存！", Toast.LENGTH_SHORT).show()
            return
        }

        mediaPlayer?.let { if (it.isPlaying) it.pause() }
        releaseResources()

        val dirPath = App.getContext().videoDir
        val saveTime = FileUtils.getUniqueName()
        // The extension keeps its dot, so "/a/b.mp4" yields "<dir>/video_<name>.mp4". videoPath
        // must contain a dot, or lastIndexOf returns -1 and substring throws.
        val ext = videoPath.substring(videoPath.lastIndexOf("."))
        val path = "$dirPath/video_$saveTime$ext"

        // Builds a d_2 from the source path and calls j(0, true) on it. It then passes it to c.b
        // together with c.e_2 of the output path and a listener created for that same path.
        val clip = d_2(videoPath)
        clip.j(0, true)
        c.b(clip, c.e_2(path), getEditListener(path))
    }

    override fun initViews() {
        setupTopBar(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "视频镜像")
        if (hasVideo()) setupControls()
    }

    override fun onPause() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                savedPosition = it.currentPosition
                mediaPlayer?.pause()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer?.let {
            if (!it.isPlaying) {
                // Runs only when a player exists, so nothing happens before the surface is
                // available.
                mediaPlayer?.seekTo(savedPosition)
                mediaPlayer?.start()
            }
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        println("onSurfaceTextureAvailable")
        // Everything is created here because a MediaPlayer needs an output Surface, and that
        // exists only once the TextureView's SurfaceTexture does.
        this.surface = Surface(surface)
        this.mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(videoPath)
        mediaPlayer?.setSurface(this.surface)
        mediaPlayer?.setOnPreparedListener {
            adjustVideoLayout()
            if (!mediaPlayer!!.isPlaying) mediaPlayer?.start()
        }
        // Loops playback by seeking back to 0 and starting again.
        mediaPlayer?.setOnCompletionListener {
            mediaPlayer?.seekTo(0)
            mediaPlayer?.start()
        }
        // prepare() is synchronous and blocks until the file is ready or it throws.
        mediaPlayer?.prepare()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        println("onSurfaceTextureSizeChanged")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        println("onSurfaceTextureDestroyed")
        this.surface = null
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.release()
        }
        mediaPlayer = null
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        println("onSurfaceTextureUpdated")
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_mirror

    companion object {
        fun launch(context: Context, path: String) {
            // Passes the path as the "videoPath" extra.
            context.startActivity<MirrorActivity>("videoPath" to path)
        }
    }
}
