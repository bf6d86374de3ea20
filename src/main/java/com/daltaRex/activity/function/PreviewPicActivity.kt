/*
 * Shows the image at imagePath in a zoomable PhotoView, loaded through Glide, and closes when the
 * back button is pressed.
 */
package com.daltaRex.activity.function

import android.content.Context
import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView
import com.daltaRex.R
import com.daltaRex.ViewIds
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class PreviewPicActivity : BaseActivity() {
    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Glide loads the image only when hasImage() returns true; otherwise the view stays empty.
        if (hasImage()) Glide.with(this).load(imagePath)
            .into(findViewById<PhotoView>(ViewIds.photo_view))
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_preview_pic

    /**
     * No-op, since a preview has nothing to save.
     */
    override fun save() {
    }

    companion object {
        /**
         * Lets Java callers invoke launch directly on the class.
         */
        @JvmStatic
        fun launch(context: Context, path: String) {
            // Passes the path as the "imagePath" extra.
            context.startActivity<PreviewPicActivity>("imagePath" to path)
        }
    }
}
