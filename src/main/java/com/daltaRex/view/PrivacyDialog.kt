/*
 * Stores agreement as one boolean in the "privacy" preferences. showPrivacy checks it before
 * building the dialog, and only the positive button writes it, so declining shows the dialog again
 * on the next call.
 */
package com.daltaRex.view

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The privacy dialog of the first start. Once the user agrees it is remembered and not shown again.
 */
object PrivacyDialog {

    interface OnClickBottomListener {
        fun onNegtiveClick()
        fun onPositiveClick()
    }

    private const val PREFS = "privacy"
    private const val AGREED = "agreed"

    /** Shows the dialog unless the user has agreed before; returns whether it was shown. */
    fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(AGREED, false)) return false
        AlertDialog.Builder(activity)
            .setTitle("用户协议和隐私政策")
            .setMessage("请您在使用前仔细阅读《用户协议》和《隐私政策》。点击“同意”即表示您已阅读并同意上述条款。")
            .setCancelable(false)
            .setNegativeButton("不同意") { _, _ -> listener.onNegtiveClick() }
            .setPositiveButton("同意") { _, _ ->
                prefs.edit().putBoolean(AGREED, true).apply()
                // apply writes in the background but updates the in-memory value at once, so this
                // listener and later calls already see the agreement.
                listener.onPositiveClick()
            }
            .show()
        return true
    }
}
