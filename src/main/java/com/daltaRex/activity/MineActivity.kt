/*
 * "My" screen with a settings row and a grid of saved works. The works adapter starts empty and is
 * filled by loadMedia, which loads videos, audios and images one after another from the folders on
 * App.getContext(). Loading starts from the callback registered at the end of initViews, or from
 * refreshData when k_2.d returns true for f_2.a.a.
 */
package com.daltaRex.activity

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.activity.function.PreviewAudioActivity
import com.daltaRex.activity.function.PreviewPicActivity
import com.daltaRex.adapter.SettingsAdapter
import com.daltaRex.adapter.WorkAdapter
import com.daltaRex.base.BaseActivity
import com.daltaRex.entity.MediaModel
import com.daltaRex.util.MediaLoader
import com.luck.picture.lib.PictureSelector
import g.b.a.e_2
import g.b.a.f_2
import g.b.a.k_2
import kotlinx.android.synthetic.main.activity_mine.*
import org.jetbrains.anko.startActivity

class MineActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_mine

    override fun initViews() {
        topBarLayout.setTitle("我的")
        topBarLayout.addLeftBackImageButton().setOnClickListener { finish() }

        val resList = ArrayList<Int>()
        resList.add(R.mipmap.icon_set_feedback)
        resList.add(R.mipmap.icon_set_about_us)
        resList.add(R.mipmap.icon_set_user_agreement)
        resList.add(R.mipmap.icon_set_privacy_policy)

        // Four icons in four columns make one row; positions 0 to 3 follow the order of resList
        // above.
        SettingsAdapter(resList).apply {
            setOnItemClickListener { _, _, position ->
                when (position) {
                    0 -> {
                        // 反馈与帮助
                        startActivity<FeedbackActivity>()
                    }
                    1 -> {
                        // 关于我们
                        startActivity<AboutUsActivity>()
                    }
                    // PrivacyActivity has no branch of its own for type 1, so it falls to that
                    // screen's user agreement page; type 0 selects the privacy policy.
                    2 -> {
                        // 用户协议
                        PrivacyActivity.start(this@MineActivity, 1)
                    }
                    3 -> {
                        // 隐私政策
                        PrivacyActivity.start(this@MineActivity, 0)
                    }
                }
            }
        }.let {
            with(recycler_mine) {
                layoutManager = GridLayoutManager(this@MineActivity, 4)
                adapter = it
            }
        }

        myWorkAdapter = WorkAdapter(ArrayList<MediaModel>()).apply {
            setOnItemClickListener { _, _, position ->
                val item = myWorkAdapter.getItem(position)!!
                // getItem(position)!! throws if the adapter has no item there. The flag then picks
                // the preview: 0 image, 1 audio, 2 video through PictureSelector. Other flags do
                // nothing.
                when (item.flag) {
                    0 -> {
                        // 预览图片
                        PreviewPicActivity.launch(this@MineActivity, item.path)
                    }
                    1 -> {
                        // 预览音频
                        PreviewAudioActivity.launch(this@MineActivity, item.path)
                    }
                    2 -> {
                        // 预览视频
                        PictureSelector.create(this@MineActivity).externalPictureVideo(item.path)
                    }
                }
            }
        }

        with(recycler_mine_work) {
            layoutManager = GridLayoutManager(this@MineActivity, 2)
            adapter = myWorkAdapter
        }

        val permissionRequest = k_2.n(this)
        permissionRequest.h(f_2.a.a)
        permissionRequest.i(object : e_2 {
            // The granted flag alone decides between loading the works and showing the denied
            // message.
            override fun a(permissions: List<String?>?, granted: Boolean) {
                if (granted) {
                    loadMedia()
                } else {
                    showPermissionDenied()
                }
            }

            // This path always ends in the denied message after super.b has run.
            override fun b(permissions: List<String>, never: Boolean) {
                super.b(permissions, never)
                showPermissionDenied()

            }
        })
    }

    override fun refreshData() {
        super.refreshData()
        // The loading message shown here stays until refreshEmptyView replaces it at the end of
        // the load chain.
        if (k_2.d(this, f_2.a.a)) {
            emptyView.show(true, "正在加载...", null, null, null)
            loadMedia()
        }
    }

    /**
     * Each load starts inside the previous callback, so the three run in sequence. Videos go in
     * through submitList, then audios and images are appended with addAll, which gives that order
     * in the grid. The empty view changes only after the image callback.
     */
    private fun loadMedia() {
        MediaLoader.loadVideos(this@MineActivity, App.getContext().videoDir, object : MediaLoader.MediaCallback {
            override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                println("videos: ${mediaList.size}")
                myWorkAdapter.submitList(mediaList)
                MediaLoader.loadAudios(this@MineActivity, App.getContext().audioDir, object : MediaLoader.MediaCallback {
                    override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                        println("audios: ${mediaList.size}")
                        myWorkAdapter.addAll(mediaList)
                        MediaLoader.loadImages(this@MineActivity, App.getContext().imageDir, true, object : MediaLoader.MediaCallback {
                            override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                                println("images: ${mediaList.size}")
                                myWorkAdapter.addAll(mediaList)
                                refreshEmptyView()
                            }
                        })
                    }
                })
            }
        })
    }

    /**
     * This is checked once, after all three loads, so works of any one type are enough to hide the
     * empty view.
     */
    private fun refreshEmptyView() {
        if (myWorkAdapter.itemCount > 0) {
            emptyView.hide()
        } else {
            emptyView.show("还没有作品哦~", "")
        }
    }

    private fun showPermissionDenied() {
        // Its button calls k_2.m with the same f_2.a.a argument that is used for the check and the
        // request.
        emptyView.show(false, "未授予访问存储权限，无法查看我的作品",
            null, "去授权", View.OnClickListener {
                k_2.m(this, f_2.a.a)
            })
    }

    /**
     * This is assigned in initViews; refreshData and loadMedia read it, so they must not run
     * before that assignment.
     */
    private lateinit var myWorkAdapter: WorkAdapter
}
