/*
 * Previews one audio file, with a play/pause button and a seek bar that follows playback.
 * setupPlayer fills in the name, duration and size labels, then prepares a single MediaPlayer.
 * Starting playback kicks off a handler loop that copies the player position into the seek bar
 * every 50 ms until the player stops. While the user drags, the seeking flag stops the loop from
 * overwriting the bar. playbackPosition carries the position across pauses, seeks and lifecycle
 * changes.
 */
package com.daltaRex.activity.function

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import android.widget.TextView
import com.daltaRex.R
import com.daltaRex.ViewIds
import com.daltaRex.util.FileUtils
import com.daltaRex.util.MediaLoader
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity
import java.io.File

class PreviewAudioActivity : BaseActivity() {
    /**
     * Runs on the main looper so it can touch views. Each message schedules the next tick, which
     * forms a self-repeating loop.
     */
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        private val tickRunnable = Runnable { scheduleTick() }

        fun scheduleTick() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // Ends the loop once the player is paused or finished, so each start has to call
            // scheduleTick again.
            if (!mediaPlayer.isPlaying) return
            playbackPosition = mediaPlayer.currentPosition
            if (!seeking) {
                findViewById<SeekBar>(ViewIds.seek_bar_audio).progress = playbackPosition
            }
            postDelayed(tickRunnable, 50) // 实时更新
        }
    }
    private val mediaPlayer = MediaPlayer()

    /**
     * Position in milliseconds, the same unit as the seek bar range.
     */
    private var playbackPosition = 0
    /**
     * True while the thumb is being dragged.
     */
    private var seeking = false

    private fun setupPlayer() {
        findViewById<TextView>(ViewIds.tv_audio_name).text =
            audioPath.substring(audioPath.lastIndexOf("/") + 1)

        mediaPlayer.setDataSource(audioPath)
        mediaPlayer.isLooping = false
        mediaPlayer.setOnPreparedListener {
            findViewById<TextView>(ViewIds.tv_audio_des).text =
                MediaLoader.formatDuration(mediaPlayer.duration)
            findViewById<TextView>(ViewIds.tv_audio_des).append("   ")
            findViewById<TextView>(ViewIds.tv_audio_des).append(
                FileUtils.getFileSize(
                    File(
                        audioPath
                    )
                )
            )

            // Because max is the duration in milliseconds, progress maps directly to a player
            // position.
            findViewById<SeekBar>(ViewIds.seek_bar_audio).max = mediaPlayer.duration
        }
        // Resets both the icon and the position to the start, so the next press plays from 0.
        mediaPlayer.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(
                R.mipmap.ic_play
            )
            playbackPosition = 0
            findViewById<SeekBar>(ViewIds.seek_bar_audio).progress = playbackPosition
            mediaPlayer.seekTo(playbackPosition)
        }
        mediaPlayer.prepare()

        findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setOnClickListener {
            if (mediaPlayer.isPlaying) {
                playbackPosition = mediaPlayer.currentPosition
                findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(
                    R.mipmap.ic_play
                )
                mediaPlayer.pause()
            } else {
                mediaPlayer.seekTo(playbackPosition)
                findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(
                    R.mipmap.ic_pause
                )
                mediaPlayer.start()
                // Restarts the progress loop, which stopped when the player last paused.
                progressHandler.scheduleTick()
            }
        }

        findViewById<SeekBar>(ViewIds.seek_bar_audio).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // Updates the time label for both drag and loop-driven changes.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    findViewById<TextView>(ViewIds.tv_play_time).text = MediaLoader.formatDuration(progress)
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    seeking = true
                }
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    seeking = false
                    // The seek happens only when the drag ends, not on every move.
                    playbackPosition = findViewById<SeekBar>(ViewIds.seek_bar_audio).progress
                    mediaPlayer.seekTo(playbackPosition)
                }
            })
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        if (hasAudio()) setupPlayer()
    }

    override fun onPause() {
        playbackPosition = mediaPlayer.currentPosition
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(
            R.mipmap.ic_play
        )
        if (mediaPlayer.isPlaying) mediaPlayer.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only seeks back; the user has to press play to resume.
        mediaPlayer.seekTo(playbackPosition)
    }

    override fun onDestroy() {
        // Passing null clears all pending ticks, so none can run against the player after it is
        // released.
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_preview_audio

    /**
     * No-op, since this screen has nothing to save.
     */
    override fun save() {
    }

    companion object {
        fun launch(context: Context, path: String) {
            context.startActivity<PreviewAudioActivity>("audioPath" to path)
        }
    }
}
