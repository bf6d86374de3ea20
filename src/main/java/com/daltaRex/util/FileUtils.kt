package com.daltaRex.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object FileUtils {

    private val counter = AtomicInteger()

    /** A name for an output file: the time, and a count that keeps two names of one moment apart. */
    fun getUniqueName(): String =
        SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date()) + "_" + counter.incrementAndGet()

    /** The size of file as B, KB, MB or GB. */
    fun getFileSize(file: File): String {
        var size = file.length().toDouble()
        for (unit in listOf("B", "KB", "MB")) {
            if (size < 1024) return String.format(Locale.ROOT, if (unit == "B") "%.0f%s" else "%.2f%s", size, unit)
            size /= 1024
        }
        return String.format(Locale.ROOT, "%.2fGB", size)
    }
}
