/*
 * Shows the feedback screen. The back button closes it. The submit text shows a long thank-you
 * toast and then closes the screen; nothing on the screen is read first.
 */
package com.daltaRex.activity

import android.widget.Toast
import com.daltaRex.R
import com.daltaRex.base.BaseActivity
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 给点意见界面。
 */
class FeedbackActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_feedback

    override fun initViews() {
        topBarLayout.setTitle("给点意见")
        topBarLayout.addLeftBackImageButton().setOnClickListener { finish() }
        submitText.setOnClickListener {
            Toast.makeText(this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
