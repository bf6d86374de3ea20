/*
 * Gives the whole process one Application instance through getContext and the three output
 * directory paths that the editors write into and the lists read from.
 */
package com.daltaRex

import android.app.Application
import java.io.File

/**
 * The application. Saved works go to three directories under the app's external files, which
 * the "mine" screen lists.
 */
class App : Application() {

    val videoDir: String get() = dir("video")
    val audioDir: String get() = dir("audio")
    val imageDir: String get() = dir("image")

    /**
     * Falls back to internal filesDir when external storage is unavailable, and calls mkdirs on
     * every read so the folder exists before a file is written there.
     */
    private fun dir(name: String): String =
        File(getExternalFilesDir(null) ?: filesDir, name).apply { mkdirs() }.absolutePath

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getContext(): App = instance
    }
}
