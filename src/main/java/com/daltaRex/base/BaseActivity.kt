/*
 * Every screen runs in the same order: layout and initViews in onCreate, then refreshData in each
 * onResume. So refreshData also runs right after the first initViews, and again whenever the user
 * returns.
 */
package com.daltaRex.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's plain screens: sets the layout, then lets the screen wire its views.
 * refreshData runs each time the screen resumes.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    open fun refreshData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }
}
