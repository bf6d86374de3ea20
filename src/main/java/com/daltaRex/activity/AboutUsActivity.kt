/*
 * Shows the about screen: its top bar back button acts like the system back key, and the version
 * label gets a fixed text instead of a value read at runtime.
 */
package com.daltaRex.activity

import android.annotation.SuppressLint
import com.daltaRex.R
import com.daltaRex.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * 关于我们界面。
 */
class AboutUsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about_us

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        topBarLayout.setTitle("关于我们")
        topBarLayout.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        tv_app_version.text = "V1.0"
    }
}
