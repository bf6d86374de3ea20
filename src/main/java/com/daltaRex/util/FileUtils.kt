/*
 * Makes output file names and readable sizes for the editors and the lists.
 */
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

    /** The size of file in MB. */
    fun getFileSize(file: File): String = String.format(Locale.ROOT, "%.2fMB", file.length() / 1048576.0)
}
