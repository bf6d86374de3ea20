// Stand-in for the FFmpeg-based editing library (not served): each operation hands its work to
// Debian's ffmpeg program on a background thread and reports to the listener from there.
package d

import java.io.File
import d.e_2 as Listener

class c {
    /** Output options: the file to write and, when set, the picture's width (h) and height (g). */
    class e_2(val path: String) {
        internal var width = 0
        internal var height = 0

        fun h(width: Int): e_2 {
            this.width = width
            return this
        }

        fun g(height: Int): e_2 {
            this.height = height
            return this
        }

        internal fun scale(): List<String> =
            if (width <= 0 || height <= 0) emptyList() else listOf(
                "scale=$width:$height:force_original_aspect_ratio=decrease",
                "pad=$width:$height:(ow-iw)/2:(oh-ih)/2",
                "setsar=1"
            )
    }

    companion object {
        /** Writes one clip, trimmed, turned and scaled as it and the options say. */
        @JvmStatic
        fun b(clip: d_2, options: e_2, listener: Listener) {
            val filters = clip.filters() + options.scale()
            val args = clip.inputArgs() +
                (if (filters.isEmpty()) emptyList() else listOf("-vf", filters.joinToString(","))) +
                options.path
            run(args, clip.duration.toFloat(), listener)
        }

        /** Joins the clips one after another, each fitted into the options' size. */
        @JvmStatic
        fun e(clips: List<d_2>, options: e_2, listener: Listener) {
            Thread {
                val withAudio = clips.all { hasAudio(it.path) }
                val graph = StringBuilder()
                val pads = StringBuilder()
                clips.forEachIndexed { i, clip ->
                    val video = (clip.filters() + options.scale() + "fps=30").joinToString(",")
                    graph.append("[$i:v]$video[v$i];")
                    pads.append("[v$i]")
                    if (withAudio) {
                        graph.append("[$i:a]aformat=sample_rates=44100:channel_layouts=stereo[a$i];")
                        pads.append("[a$i]")
                    }
                }
                graph.append("${pads}concat=n=${clips.size}:v=1:a=${if (withAudio) 1 else 0}[v]")
                if (withAudio) graph.append("[a]")
                val args = clips.flatMap { it.inputArgs() } +
                    listOf("-filter_complex", graph.toString(), "-map", "[v]") +
                    (if (withAudio) listOf("-map", "[a]") else emptyList()) + options.path
                val total = if (clips.all { it.duration >= 0 }) clips.sumOf { it.duration }.toFloat() else -1f
                execute(args, total, listener)
            }.start()
        }

        /** Runs one FFmpeg command line (the arguments after "ffmpeg"), the output file last. */
        @JvmStatic
        fun a(args: List<String>, listener: Listener) {
            run(args, -1f, listener)
        }

        private fun run(args: List<String>, seconds: Float, listener: Listener) {
            Thread { execute(args, seconds, listener) }.start()
        }

        private fun hasAudio(path: String): Boolean {
            val probe = ProcessBuilder(
                "ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0", path
            ).redirectErrorStream(true).start()
            val out = probe.inputStream.bufferedReader().readText()
            return probe.waitFor() == 0 && out.isNotBlank()
        }

        /** Runs ffmpeg, reporting progress against seconds when they are known (above 0). */
        private fun execute(args: List<String>, seconds: Float, listener: Listener) {
            val output = File(args.last())
            val ok = try {
                output.parentFile?.mkdirs()
                val process = ProcessBuilder(
                    listOf("ffmpeg", "-y", "-nostdin", "-hide_banner", "-loglevel", "error", "-progress", "pipe:1") + args
                ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
                process.inputStream.bufferedReader().forEachLine { line ->
                    val us = line.removePrefix("out_time_us=")
                    if (seconds > 0 && us != line) {
                        us.toLongOrNull()?.let { listener.a((it / 1e6f / seconds).coerceIn(0f, 1f)) }
                    }
                }
                process.waitFor() == 0 && output.length() > 0
            } catch (e: java.io.IOException) {
                false
            }
            if (ok) {
                listener.a(1f)
                listener.c()
            } else {
                listener.b()
            }
        }
    }
}
