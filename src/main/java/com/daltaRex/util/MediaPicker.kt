/*
 * Each pick registers a one-time launcher on the activity's ActivityResultRegistry, launches the
 * system picker with a MIME type, and unregisters in the result callback before handing the result
 * on. toPath turns each result into a local path. A cancelled pick gives null or an empty list,
 * and no callback is called.
 */
package com.daltaRex.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * Picks media through the system's picker (ACTION_GET_CONTENT) and hands on file paths. A picked
 * content Uri that is not a file is copied into the cache first.
 */
object MediaPicker {

    interface PathPickCallback {
        fun onPathPicked(srcFile: String)
    }

    interface ListPickCallback {
        fun onListPicked(filePathList: ArrayList<String>)
    }

    /**
     * One counter serves both the registry keys and the copy folders; each only needs numbers that
     * do not repeat.
     */
    private val nextKey = AtomicInteger()

    /** One video. */
    fun pickSingle(activity: ComponentActivity, callback: PathPickCallback) {
        pick(activity, ActivityResultContracts.GetContent(), "video/*") { uri ->
            uri?.let { callback.onPathPicked(toPath(activity, it)) }
        }
    }

    /** Up to max videos. */
    fun pickFew(activity: ComponentActivity, max: Int, callback: ListPickCallback) {
        pickList(activity, "video/*", max, callback)
    }

    /** Up to max images. */
    fun pickMany(activity: ComponentActivity, max: Int, callback: ListPickCallback) {
        pickList(activity, "image/*", max, callback)
    }

    private fun pickList(activity: ComponentActivity, type: String, max: Int, callback: ListPickCallback) {
        pick(activity, ActivityResultContracts.GetMultipleContents(), type) { uris ->
            if (uris.isNotEmpty()) {
                // Extra picks are dropped in order: with max 9 and 12 picked, the first 9 are
                // kept. Each Uri is converted, and copied if needed, before the callback runs.
                callback.onListPicked(uris.take(max).mapTo(ArrayList()) { toPath(activity, it) })
            }
        }
    }

    private fun <O> pick(
        activity: ComponentActivity,
        contract: ActivityResultContract<String, O>,
        type: String,
        onResult: (O) -> Unit
    ) {
        // Nullable because the result lambda refers to the launcher before register returns it; it
        // is set by the time a result can arrive.
        var launcher: androidx.activity.result.ActivityResultLauncher<String>? = null
        // Registering through the registry with no lifecycle owner lets this run after onCreate,
        // which registerForActivityResult does not allow; in return, unregistering is left to the
        // callback.
        launcher = activity.activityResultRegistry.register("pick_" + nextKey.incrementAndGet(), contract) {
            launcher?.unregister()
            onResult(it)
        }
        launcher.launch(type)
    }

    private fun toPath(context: Context, uri: Uri): String {
        // A Uri with no scheme, or with the file scheme, already names a local path.
        if (uri.scheme == null || uri.scheme == "file") return uri.path!!
        // Used when the provider gives no display name.
        var name = "picked"
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
        }
        // A fresh numbered folder for each copy keeps two picked files with the same name apart.
        val dir = File(context.cacheDir, "picked/" + nextKey.incrementAndGet()).apply { mkdirs() }
        // File(name).name drops any directory part of the display name, so the copy stays inside
        // dir.
        val file = File(dir, File(name).name)
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    }
}
