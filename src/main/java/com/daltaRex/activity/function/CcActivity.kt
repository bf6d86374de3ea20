/*
 * Shares the picked video with another app through a content Uri and closes right after opening
 * the chooser.
 */
package com.daltaRex.activity.function

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.daltaRex.R
import org.jetbrains.anko.startActivity
import java.io.File

/** The share button: shares the picked file through the system's share sheet. */
class CcActivity : BaseActivity() {

    override fun initViews() {
        if (!hasVideo()) return
        // The authority must match a FileProvider declared for this app, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.luckProvider", File(videoPath))
        val send = Intent(Intent.ACTION_SEND)
            .setType(contentResolver.getType(uri) ?: "video/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, "分享到"))
        finish()
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_video

    companion object {
        fun launch(context: Context, path: String) {
            context.startActivity<CcActivity>("videoPath" to path)
        }
    }
}
