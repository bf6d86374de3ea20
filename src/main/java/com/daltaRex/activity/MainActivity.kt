/*
 * Home screen that turns each tool choice into a media pick followed by the matching editing
 * screen. A grid of nine icons and a separate share button both pass an integer to openTool.
 * openTool picks files through MediaPicker and, inside the picker callback, launches the tool
 * activity with the chosen path or paths. A tool screen opens only after the picker calls back.
 */
package com.daltaRex.activity

import androidx.recyclerview.widget.GridLayoutManager
import com.daltaRex.R
import com.daltaRex.activity.function.CcActivity
import com.daltaRex.activity.function.CropActivity
import com.daltaRex.activity.function.ExtractionAudioActivity
import com.daltaRex.activity.function.InvertedActivity
import com.daltaRex.activity.function.JoinerActivity
import com.daltaRex.activity.function.MirrorActivity
import com.daltaRex.activity.function.RotateActivity
import com.daltaRex.activity.function.SlowFastActivity
import com.daltaRex.activity.function.ToGifActivity
import com.daltaRex.activity.function.ToVideoActivity
import com.daltaRex.adapter.ToolGridAdapter
import com.daltaRex.base.BaseActivity
import com.daltaRex.util.MediaPicker
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {

    override fun initViews() {
        // Applying the fade pair during setup makes entry to the home screen cross-fade rather
        // than use the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setupViews()
    }

    override fun getLayoutId() = R.layout.activity_main

    private fun setupViews() {
        // The share button reuses openTool with -1, a value no grid position can produce, so it
        // gets its own branch that opens CcActivity.
        shareBtn.setOnClickListener {
            openTool(-1)
        }
        // “我的”入口
        topBarLayout.addLeftImageButton(R.mipmap.ic_main_mine, R.id.top_bar_left_image)
            .setOnClickListener { startActivity<MineActivity>() }

        // Icon order is tool order: the adapter position goes straight into openTool, so icon 0
        // reaches the crop branch and icon 8 the audio extraction branch. Reordering this list
        // without reordering the when branches sends taps to the wrong tool.
        ToolGridAdapter(
            listOf(
                R.mipmap.ic_main_btn01,
                R.mipmap.ic_main_btn02,
                R.mipmap.ic_main_btn03,
                R.mipmap.ic_main_btn04,
                R.mipmap.ic_main_btn05,
                R.mipmap.ic_main_btn06,
                R.mipmap.ic_main_btn07,
                R.mipmap.ic_main_btn08,
                R.mipmap.ic_main_btn09
            )
        )
            .apply {
                setOnItemClickListener { _, _, position ->
                    openTool(position)
                }
            }
            .let {
                with(recycler_main) {
                    // Three columns with nine icons give a three by three grid.
                    layoutManager = GridLayoutManager(this@MainActivity, 3)
                    adapter = it
                }
            }
    }

    /**
     * flag is either -1 from the share button or a grid position from 0 to 8. Any other value
     * matches no branch and does nothing.
     */
    private fun openTool(flag: Int) {
        when (flag) {
            -1 -> {
                // Each single-file branch follows this shape. It uses this@MainActivity because
                // plain this inside the callback object refers to the callback itself.
                MediaPicker.pickSingle(this, object : MediaPicker.PathPickCallback {
                    override fun onPathPicked(srcFile: String) {
                        CcActivity.launch(this@MainActivity, srcFile)
                    }
                })
            }
            0 -> {
                MediaPicker.pickSingle(this, object : MediaPicker.PathPickCallback {
                    override fun onPathPicked(srcFile: String) {
                        CropActivity.launch(this@MainActivity, srcFile)
                    }
                })
            }
            // Joining uses pickFew with 2 and passes the whole path list to JoinerActivity, unlike
            // the single-file tools.
            1 -> {
                MediaPicker.pickFew(this, 2, object : MediaPicker.ListPickCallback {
                    override fun onListPicked(filePathList: ArrayList<String>) {
                        JoinerActivity.launch(this@MainActivity, filePathList)
                    }
                })
            }
            // Making a video from several files uses pickMany with 50 and passes the full list to
            // ToVideoActivity.
            2 -> {
                MediaPicker.pickMany(this, 50, object : MediaPicker.ListPickCallback {
                    override fun onListPicked(filePathList: ArrayList<String>) {
                        ToVideoActivity.launch(this@MainActivity, filePathList)
                    }
                })
            }
            3 -> {
                MediaPicker.pickSingle(this, object : MediaPicker.PathPickCallback {
                    override fun onPathPicked(srcFile: String) {
                        MirrorActivity.launch(this@MainActivity, srcFile)
                    }
                })
            }
            4 -> {
                MediaPicker.pickSingle(this, object : MediaPicker.PathPickCallback {
                    override fun onPathPicked(srcFile: String) {
                        ToGifActivity.launch(this@MainActivity, srcFile)
                    }
                })
            }

            5 -> {
                MediaPicker.pickSingle(this, object : MediaPicker.PathPickCallback {
                    override fun onPathPicked(srcFile: String) {
                        InvertedActivity.launch(this@MainActivity, srcFile)
                    }
                })
            }

            6 -> {
                MediaPicker.pickSingle(this, object : MediaPicker.PathPickCallback {
                    override fun onPathPicked(srcFile: String) {
                        SlowFastActivity.launch(this@MainActivity, srcFile)
                    }
                })
            }
            7 -> {
                // 视频旋转
                MediaPicker.pickSingle(this, object : MediaPicker.PathPickCallback {
                    override fun onPathPicked(srcFile: String) {
                        RotateActivity.launch(this@MainActivity, srcFile)
                    }
                })
            }
            8 -> {
                // 提取声音
                MediaPicker.pickSingle(this, object : MediaPicker.PathPickCallback {
                    override fun onPathPicked(srcFile: String) {
                        ExtractionAudioActivity.launch(this@MainActivity, srcFile)
                    }
                })
            }
        }
    }
}
