// Stand-in for the FFmpeg-based editing library (not served): one input clip.
package d

class d_2(val path: String) {
    internal var start = -1
    internal var duration = -1
    private var degrees = 0
    private var flip = false

    /** Takes durationS seconds from startS on. */
    fun a(startS: Int, durationS: Int): d_2 {
        start = startS
        duration = durationS
        return this
    }

    /** Turns the picture clockwise by degrees (a multiple of 90) and flips it horizontally. */
    fun j(degrees: Int, flip: Boolean): d_2 {
        this.degrees = degrees
        this.flip = flip
        return this
    }

    internal fun inputArgs(): List<String> {
        val args = ArrayList<String>()
        if (start >= 0) args += listOf("-ss", start.toString())
        if (duration >= 0) args += listOf("-t", duration.toString())
        return args + listOf("-i", path)
    }

    internal fun filters(): List<String> {
        val filters = ArrayList<String>()
        when (Math.floorMod(degrees, 360)) {
            90 -> filters += "transpose=1"
            180 -> filters += "hflip,vflip"
            270 -> filters += "transpose=2"
        }
        if (flip) filters += "hflip"
        return filters
    }
}
