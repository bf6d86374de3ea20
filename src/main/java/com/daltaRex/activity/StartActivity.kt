/*
 * Entry screen that decides whether to open MainActivity at once or after the privacy dialog. When
 * showPrivacy returns false, MainActivity starts immediately; otherwise the dialog's buttons
 * decide. Every path finishes this screen, and declining opens nothing.
 */
package com.daltaRex.activity

import com.daltaRex.R
import com.daltaRex.base.BaseActivity
import com.daltaRex.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_start

    override fun initViews() {
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                override fun onNegtiveClick() {
                    // 不同意
                    finish()
                }

                override fun onPositiveClick() {
                    // 同意
                    startActivity<MainActivity>()
                    finish()
                }
            })) {
            // 未弹出隐私弹窗时直接进入
            startActivity<MainActivity>()
            finish()
        }
    }
}
