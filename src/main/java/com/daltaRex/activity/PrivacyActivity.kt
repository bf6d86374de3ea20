/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the type extra that start puts in
 * the intent. After each page finishes loading, it fills in the company name, app name and contact
 * by calling the page's script functions.
 */
package com.daltaRex.activity

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.daltaRex.R
import com.daltaRex.base.BaseActivity
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity

/**
 * 隐私政策、用户协议、购买须知界面。
 */
class PrivacyActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_privacy

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        topBarLayout.addLeftBackImageButton().setOnClickListener { finish() }

        // A missing extra defaults to 0, which selects the privacy policy.
        val type = this.intent.getIntExtra("type", 0)

        with(webView) {
            settings.javaScriptEnabled = true
            // The client is installed before loadUrl below, so the first load already reaches
            // onPageFinished. The calls run there because the page's functions exist only after it
            // has loaded, and they need JavaScript enabled.
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // 所属运营主体
                    webView.evaluateJavascript("setCompany('${getString(R.string.companyname)}')") {}
                    // app名称
                    webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") {}
                    // 联系邮箱
                    webView.evaluateJavascript("setQQ('contact@mail.example')") {}
                }
            }
        }

        // Types 0 and 2 have their own pages; every other value shows the user agreement.
        when (type) {
            // 隐私政策
            0 -> {
                topBarLayout.setTitle("隐私政策")
                webView.loadUrl("file:///android_asset/privacy_policy.html")
            }
            // 购买须知
            2 -> {
                topBarLayout.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            // 用户协议
            else -> {
                topBarLayout.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context returns without starting anything.
            if (context == null) {
                return
            }

            context.startActivity<PrivacyActivity>("type" to type)
        }
    }
}
