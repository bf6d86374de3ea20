/*
 * Builds one argument list for c.a with an input per picked image and a filter graph that sizes
 * each picture alike and joins them in order.
 */
package com.daltaRex.activity.function

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.daltaRex.App
import com.daltaRex.R
import com.daltaRex.ViewIds
import com.daltaRex.util.FileUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import d.c
import org.jetbrains.anko.startActivity

/** Makes a slideshow video of the picked pictures, a few seconds each. */
class ToVideoActivity : BaseActivity() {
    private val imagePaths: ArrayList<String> by lazy {
        intent.getStringArrayListExtra("imagePaths") ?: ArrayList()
    }

    override fun initViews() {
        setupTopBar(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "图片转视频")
        // Only the first picture is previewed; an empty list shows none.
        imagePaths.firstOrNull()?.let { Glide.with(this).load(it).into(findViewById<ImageView>(ViewIds.iv_preview)) }
    }

    override fun save() {
        val path = App.getContext().videoDir + "/slides_" + FileUtils.getUniqueName() + ".mp4"
        val args = ArrayList<String>()
        val graph = StringBuilder()
        imagePaths.forEachIndexed { i, image ->
            args += listOf("-loop", "1", "-t", SECONDS.toString(), "-i", image)
            // Each picture is scaled to fit 1280×720 and padded, centred, to exactly that size: a
            // 1000×1000 picture becomes 720×720 with 280 pixels of padding on each side. concat
            // needs every segment to share size, pixel aspect, frame rate and format, which
            // setsar, fps and format fix.
            graph.append("[$i:v]scale=$WIDTH:$HEIGHT:force_original_aspect_ratio=decrease,")
                .append("pad=$WIDTH:$HEIGHT:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25,format=yuv420p[v$i];")
        }
        imagePaths.indices.forEach { graph.append("[v$it]") }
        // For two pictures the graph ends "[v0][v1]concat=n=2:v=1:a=0[v]", a silent 4-second video
        // that -map [v] selects as the output.
        graph.append("concat=n=${imagePaths.size}:v=1:a=0[v]")
        args += listOf("-filter_complex", graph.toString(), "-map", "[v]", path)
        c.a(args, getEditListener(path))
    }

    override val layoutId: Int
        get() = R.layout.activity_fun_to_video

    companion object {
        private const val SECONDS = 2
        private const val WIDTH = 1280
        private const val HEIGHT = 720

        fun launch(context: Context, paths: ArrayList<String>) {
            context.startActivity<ToVideoActivity>("imagePaths" to paths)
        }
    }
}
