/*
 * Lets the user trim two picked videos and join the two trimmed clips into one new video that is
 * saved to the gallery. When each VideoView is prepared, its VideoSliceSeekBar is set up in
 * milliseconds, and the chosen range is fed into the start and end fields in whole seconds.
 * startTrimming then chains three steps, and each starts only from the previous step's c()
 * callback: the first clip goes to c.b, trimSecondVideo passes the second clip to c.b, and
 * joinVideos passes both results to c.e with the size chosen by readVideoSizes. Any b() callback
 * hides the loading view, deletes the files made so far and shows a toast. The final c() saves the
 * output, previews it and finishes the activity.
 */
package com.daltaRex.activity.function

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaMetadataRetriever
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.ViewIds
import com.daltaRex.util.FileUtils
import com.daltaRex.util.MediaLoader
import com.daltaRex.util.TextFormat
import com.daltaRex.view.VideoSliceSeekBar
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import com.luck.picture.lib.PictureSelector

import d.c
import d.d_2
import d.e_2

import org.jetbrains.anko.startActivity

import java.util.ArrayList

class JoinerActivity : BaseActivity() {
    /**
     * Size of the taller source video. readVideoSizes writes it on the worker thread in
     * startTrimming, and joinVideos reads it only after two callbacks have come back.
     */
    private var outputWidth: Int = 0
    private var outputHeight: Int = 0
    /**
     * Trim range in whole seconds, set by the seek bar listeners through integer division of
     * millisecond thumbs. The fields stay 0 until a listener first fires, and the clip length
     * passed on is end minus start.
     */
    private var startTime1: Int = 0
    private var endTime1: Int = 0
    private var startTime2: Int = 0
    private var endTime2: Int = 0
    /**
     * Playback positions in milliseconds, saved by onPause only while a video is playing. onResume
     * seeks to them, so a video that was never paused while playing is sought to 100.
     */
    private var playPosition1 = 100
    private var playPosition2 = 100

    /**
     * Deletes the two given files. Callers pass intermediate clips, or a clip and an unfinished
     * output.
     */
    private fun deleteFiles(path1: String, path2: String) {
        MediaLoader.deleteFile(context, path1)
        MediaLoader.deleteFile(context, path2)
    }

    private fun trimSecondVideo(firstTrimmedPath: String) {
        // Each step names its output under the app video directory with a fresh unique name, so
        // the files from the two trims and the join do not collide.
        val output2Path = App.getContext().videoDir + "/vid_" + FileUtils.getUniqueName() + ".mp4"
        // Start and length are in seconds. Thumbs at 2500 and 9800 ms give startTime2 2 and
        // endTime2 9, so a receives 2 and 7.
        val clips2 = d_2(videoPaths[1]).apply {
            a(startTime2, endTime2 - startTime2)
        }
        c.b(clips2, c.e_2(output2Path), object : e_2 {
            override fun a(progress: Float) {
                println("progress: $progress")
            }

            // Deletes the first trimmed clip as well as this step's output, so the chain leaves no
            // intermediate file behind here.
            override fun b() {
                runOnUiThread {
                    hideLoading()
                    deleteFiles(firstTrimmedPath, output2Path)
                    Toast.makeText(this@JoinerActivity, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show()
                }
            }

            // Joining begins only from this callback, so both trimmed files exist by the time
            // joinVideos uses their paths.
            override fun c() {
                runOnUiThread {
                    joinVideos(firstTrimmedPath, output2Path)
                }
            }
        })
    }

    private fun readVideoSizes() {
        // One retriever reads both videos: it is pointed at the second source before that source's
        // reads and released after them.
        val metadataRetriever = MediaMetadataRetriever()

        metadataRetriever.setDataSource(videoPaths[0])
        // extractMetadata returns null when the key is absent, and such a size counts as 0. This
        // runs on the worker thread started in startTrimming.
        val w1 = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
        val h1 = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0

        metadataRetriever.setDataSource(videoPaths[1])
        val w2 = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
        val h2 = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
        metadataRetriever.release()

        println("w1=$w1, h1=$h1")
        println("w2=$w2, h2=$h2")

        // The video with the larger height sets the output size, and a tie goes to the second
        // video. For 1280x720 and 1920x1080 the output is 1920x1080.
        if (h1 > h2) {
            outputWidth = w1
            outputHeight = h1
        } else {
            outputWidth = w2
            outputHeight = h2
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupFirstVideo() {
        // The prepared listener is set before the video is loaded, so it is in place when the
        // duration becomes known. The seek bar limits come from that duration in milliseconds.
        findViewById<VideoView>(ViewIds.video_view1).setOnPreparedListener { mp ->
            findViewById<VideoSliceSeekBar>(ViewIds.video_seek_bar1).setSeekBarChangeListener(object : VideoSliceSeekBar.SeekBarChangeListener {
                override fun SeekBarValueChanged(leftThumb: Int, rightThumb: Int) {
                    findViewById<TextView>(ViewIds.tv_time1_1).text = MediaLoader.formatDuration(leftThumb)
                    findViewById<TextView>(ViewIds.tv_time2_1).text = MediaLoader.formatDuration(rightThumb)
                    // Thumbs are in milliseconds and integer division drops the remainder, so 4999
                    // becomes 4.
                    startTime1 = leftThumb / 1000
                    endTime1 = rightThumb / 1000
                    findViewById<TextView>(ViewIds.tv_video_cutter_time1).text = TextFormat.formatDuration("裁剪时长：", endTime1, startTime1)
                }
            })
            findViewById<VideoSliceSeekBar>(ViewIds.video_seek_bar1).apply {
                // The range starts as the whole video with no minimum gap, so the two thumbs may
                // meet and give a zero-length range.
                setMaxValue(mp.duration)
                setLeftProgress(0)
                setRightProgress(mp.duration)
                setProgressMinDiff(0)
            }
        }
        loadVideo(findViewById(ViewIds.video_view1), videoPaths[0])

        // On ACTION_UP a playing video is paused and its play button is shown again. Returning
        // false leaves the event unconsumed.
        findViewById<VideoView>(ViewIds.video_view1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (findViewById<VideoView>(ViewIds.video_view1).isPlaying) {
                    findViewById<VideoView>(ViewIds.video_view1).pause()
                    findViewById<QMUIAlphaImageButton>(ViewIds.ib_play1).visibility = View.VISIBLE
                }
                // Allow default action
                false
            } else {
                // Allow default action
                false
            }
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.ib_play1).setOnClickListener {
            // The other video is paused and its button shown first, so these buttons never leave
            // both videos playing together.
            if (findViewById<VideoView>(ViewIds.video_view2).isPlaying) {
                findViewById<VideoView>(ViewIds.video_view2).pause()
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_play2).visibility = View.VISIBLE
            }
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_play1).visibility = View.GONE
            findViewById<VideoView>(ViewIds.video_view1).start()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupSecondVideo() {
        findViewById<VideoView>(ViewIds.video_view2).setVideoPath(videoPaths[1])

        findViewById<VideoView>(ViewIds.video_view2).setOnPreparedListener { mp ->
            findViewById<VideoSliceSeekBar>(ViewIds.video_seek_bar2).setSeekBarChangeListener(object : VideoSliceSeekBar.SeekBarChangeListener {
                override fun SeekBarValueChanged(leftThumb: Int, rightThumb: Int) {
                    findViewById<TextView>(ViewIds.tv_time1_2).text = MediaLoader.formatDuration(leftThumb)
                    findViewById<TextView>(ViewIds.tv_time2_2).text = MediaLoader.formatDuration(rightThumb)
                    startTime2 = leftThumb / 1000
                    endTime2 = rightThumb / 1000
                    findViewById<TextView>(ViewIds.tv_video_cutter_time2).text = TextFormat.formatDuration("裁剪时长：", endTime2, startTime2)
                }
            })
            findViewById<VideoSliceSeekBar>(ViewIds.video_seek_bar2).apply {
                setMaxValue(mp.duration)
                setLeftProgress(0)
                setRightProgress(mp.duration)
                setProgressMinDiff(0)
            }
        }

        // When the second video ends, it seeks back to 0 and starts again, so it keeps looping.
        findViewById<VideoView>(ViewIds.video_view2).setOnCompletionListener { mp ->
            findViewById<VideoView>(ViewIds.video_view2).seekTo(0)
            findViewById<VideoView>(ViewIds.video_view2).start()
        }

        findViewById<VideoView>(ViewIds.video_view2).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (findViewById<VideoView>(ViewIds.video_view2).isPlaying) {
                    findViewById<VideoView>(ViewIds.video_view2).pause()
                    findViewById<QMUIAlphaImageButton>(ViewIds.ib_play2).visibility = View.VISIBLE
                }
                // Allow default action
                false
            } else {
                // Allow default action
                false
            }
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.ib_play2).setOnClickListener {
            if (findViewById<VideoView>(ViewIds.video_view1).isPlaying) {
                findViewById<VideoView>(ViewIds.video_view1).pause()
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_play1).visibility = View.VISIBLE
            }
            findViewById<VideoView>(ViewIds.video_view2).start()
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_play2).visibility = View.GONE
        }
    }

    private fun setupVideos() {
        setupFirstVideo()
        setupSecondVideo()
    }

    private fun joinVideos(firstPath: String, secondPath: String) {
        val outputPath = App.getContext().videoDir + "/vid_" + FileUtils.getUniqueName() + ".mp4"
        val clips = arrayListOf(d_2(firstPath), d_2(secondPath))
        // The join is given the size from readVideoSizes: outputWidth goes to h and outputHeight
        // goes to g.
        val editOptions = c.e_2(outputPath).apply {
            h(outputWidth)
            g(outputHeight)
        }
        c.e(clips, editOptions, object : e_2 {
            override fun a(progress: Float) {
                println("progress: $progress")
            }

            override fun b() {
                runOnUiThread {
                    hideLoading()
                    // Both trimmed clips are deleted whether the join fails or succeeds; only
                    // outputPath is kept.
                    deleteFiles(firstPath, secondPath)
                    Toast.makeText(this@JoinerActivity, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show()
                }
            }

            override fun c() {
                runOnUiThread {
                    hideLoading()
                    deleteFiles(firstPath, secondPath)
                    // After saving, outputPath is opened through PictureSelector and the activity
                    // finishes, which ends the chain.
                    MediaLoader.saveToGallery(this@JoinerActivity, outputPath)
                    Toast.makeText(context, "保存成功~", Toast.LENGTH_SHORT).show()
                    PictureSelector.create(this@JoinerActivity).externalPictureVideo(outputPath)
                    finish()
                }
            }
        })
    }

    override fun initViews() {
        setupTopBar(findViewById<QMUITopBarLayout>(ViewIds.topbar), "视频拼接")
        // Players are set up only when checkVideoPaths returns true, since both setup methods read
        // videoPaths[0] and videoPaths[1].
        if (checkVideoPaths()) setupVideos()
    }

    override fun startTrimming() {
        // Both players are paused before the work starts, and their play buttons are not shown
        // again here.
        if (findViewById<VideoView>(ViewIds.video_view1).isPlaying) {
            findViewById<VideoView>(ViewIds.video_view1).pause()
        }
        if (findViewById<VideoView>(ViewIds.video_view2).isPlaying) {
            findViewById<VideoView>(ViewIds.video_view2).pause()
        }
        showLoading()
        // The metadata reads and path building run on a new thread. The call to c.b is then posted
        // back to the UI thread.
        Thread {
            readVideoSizes()
            val output1Path = App.getContext().videoDir + "/vid_" + FileUtils.getUniqueName() + ".mp4"
            val clips1 = d_2(videoPaths[0]).apply {
                a(startTime1, endTime1 - startTime1)
            }

            runOnUiThread {
                c.b(clips1, c.e_2(output1Path), object : e_2 {
                    override fun a(progress: Float) {
                        println("progress: " + progress)
                    }

                    // Only the first step's output can exist at this point, so it is the only file
                    // deleted.
                    override fun b() {
                        runOnUiThread {
                            hideLoading()
                            MediaLoader.deleteFile(this@JoinerActivity, output1Path)
                            Toast.makeText(this@JoinerActivity, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun c() {
                        runOnUiThread {
                            trimSecondVideo(output1Path)
                        }
                    }
                })
            }
        }.start()
    }

    override fun onPause() {
        // The position is read before pausing, and the play button is shown so the user can
        // restart playback after returning.
        if (findViewById<VideoView>(ViewIds.video_view1).isPlaying) {
            playPosition1 = findViewById<VideoView>(ViewIds.video_view1).currentPosition
            findViewById<VideoView>(ViewIds.video_view1).pause()
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_play1).visibility = View.VISIBLE
        }
        if (findViewById<VideoView>(ViewIds.video_view2).isPlaying) {
            playPosition2 = findViewById<VideoView>(ViewIds.video_view2).currentPosition
            findViewById<VideoView>(ViewIds.video_view2).pause()
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_play2).visibility = View.VISIBLE
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(ViewIds.video_view1).seekTo(playPosition1)
        findViewById<VideoView>(ViewIds.video_view2).seekTo(playPosition2)
    }

    override val layoutId: Int get() = R.layout.activity_fun_joiner

    companion object Launcher {
        /**
         * The list goes into the intent under the key videoPaths. Its first two entries are the
         * ones this activity reads.
         */
        fun launch(context: Context, paths: ArrayList<String>) {
            context.startActivity<JoinerActivity>("videoPaths" to paths)
        }
    }
}
