/*
 * Formats a span of seconds after a label.
 */
package com.daltaRex.util

import java.util.Locale

object TextFormat {
    /** prefix and the span from start to end, both in seconds, as mm:ss. */
    fun formatDuration(prefix: String, end: Int, start: Int): String {
        // end 125 and start 5 give 120 seconds, shown as "02:00"; end comes before start in the
        // parameters.
        val span = end - start
        return prefix + String.format(Locale.ROOT, "%02d:%02d", span / 60, span % 60)
    }
}
