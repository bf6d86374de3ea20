// Stand-in for the FFmpeg-based editing library (not served): the listener of one operation,
// called back off the main thread.
package d

interface e_2 {
    /** Progress from 0 to 1. */
    fun a(progress: Float)

    /** Failed. */
    fun b()

    /** Done. */
    fun c()
}
