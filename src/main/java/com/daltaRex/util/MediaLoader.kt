/*
 * Each load method scans one directory synchronously and hands the list to the callback before
 * returning; the flag it sets tells WorkAdapter how to draw the row. deleteFile and saveToGallery
 * keep the media store in step with the save listener's results.
 */
package com.daltaRex.util

import android.content.Context
import android.media.MediaScannerConnection
import com.daltaRex.entity.MediaModel
import java.io.File
import java.util.Locale

/** Lists the saved works of a directory and keeps the gallery in step with the saved files. */
object MediaLoader {

    interface MediaCallback {
        fun onMediaLoaded(mediaList: ArrayList<MediaModel>)
    }

    private val videoTypes = setOf("mp4", "3gp", "mkv", "mov", "avi", "webm")
    private val audioTypes = setOf("mp3", "m4a", "aac", "wav", "ogg", "amr", "flac")
    private val imageTypes = setOf("jpg", "jpeg", "png", "webp", "bmp")

    fun loadVideos(context: Context, dir: String, callback: MediaCallback) {
        callback.onMediaLoaded(load(dir, videoTypes, 2))
    }

    fun loadAudios(context: Context, dir: String, callback: MediaCallback) {
        callback.onMediaLoaded(load(dir, audioTypes, 1))
    }

    /** withGif takes GIFs in beside the still pictures. */
    fun loadImages(context: Context, dir: String, withGif: Boolean, callback: MediaCallback) {
        // Adding "gif" builds a new set; imageTypes itself is left unchanged.
        callback.onMediaLoaded(load(dir, if (withGif) imageTypes + "gif" else imageTypes, 0))
    }

    /** The files of dir with one of the given extensions, newest first. */
    private fun load(dir: String, types: Set<String>, flag: Int): ArrayList<MediaModel> =
        (File(dir).listFiles() ?: emptyArray())
            .filter { it.isFile && it.extension.lowercase(Locale.ROOT) in types }
            .sortedByDescending { it.lastModified() }
            .mapTo(ArrayList()) { MediaModel(it.absolutePath, flag) }

    /** ms as mm:ss. */
    fun formatDuration(ms: Int): String = String.format(Locale.ROOT, "%02d:%02d", ms / 60000, ms / 1000 % 60)

    fun deleteFile(context: Context, path: String) {
        // Scans only when the file was really deleted, so the media store hears about the removed
        // path; otherwise nothing happens.
        if (File(path).delete()) saveToGallery(context, path)
    }

    fun saveToGallery(context: Context, path: String) {
        // No MIME types and no completion callback are passed, so the scan reports nothing back.
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
