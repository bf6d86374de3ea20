/*
 * Keeps both thumbs as values from 0 to maxValue and converts them to pixels only when drawing or
 * reading a touch. setLeftProgress and setRightProgress clamp the value and notify the listener,
 * and onTouchEvent feeds them the touched value, so code and drags share one path. setMaxValue and
 * setProgressMinDiff do not move thumbs already placed.
 */
package com.daltaRex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A range bar with two thumbs from 0 to the maximum value. A touch drags the nearer thumb; the
 * thumbs keep at least the minimum gap, and every change, by code or by touch, reaches the listener.
 */
class VideoSliceSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface SeekBarChangeListener {
        fun SeekBarValueChanged(leftThumb: Int, rightThumb: Int)
    }

    private var listener: SeekBarChangeListener? = null
    private var maxValue = 100
    private var minDiff = 0
    private var left = 0
    private var right = 100
    /**
     * null between gestures.
     */
    private var dragging: Boolean? = null // true: the left thumb, false: the right one
    /**
     * 12 dp in pixels; the track is inset by this much at both ends so the thumbs are drawn whole.
     */
    private val thumbRadius = 12 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4 * resources.displayMetrics.density }

    fun setSeekBarChangeListener(listener: SeekBarChangeListener) {
        this.listener = listener
    }

    fun setMaxValue(max: Int) {
        maxValue = max
    }

    fun setProgressMinDiff(diff: Int) {
        minDiff = diff
    }

    fun setLeftProgress(progress: Int) {
        // The upper bound keeps left at least minDiff below right; maxOf(0, …) keeps that bound
        // non-negative when right is under minDiff, since coerceIn throws if its minimum exceeds
        // its maximum.
        left = progress.coerceIn(0, maxOf(0, right - minDiff))
        changed()
    }

    fun setRightProgress(progress: Int) {
        // The lower bound is capped at maxValue for the same reason, so it cannot exceed the upper
        // bound.
        right = progress.coerceIn(minOf(maxValue, left + minDiff), maxValue)
        changed()
    }

    private fun changed() {
        listener?.SeekBarValueChanged(left, right)
        invalidate()
    }

    /**
     * A 300 px width with a 36 px radius leaves a 228 px track, so value 5000 of 10000 maps to 36
     * + 114 = 150 px; maxOf(1, …) avoids dividing by zero when maxValue is 0.
     */
    private fun toX(value: Int) = thumbRadius + (width - 2 * thumbRadius) * value / maxOf(1, maxValue)

    private fun toValue(x: Float) =
        ((x - thumbRadius) / maxOf(1f, width - 2 * thumbRadius) * maxValue).toInt().coerceIn(0, maxValue)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // The nearer thumb is grabbed; on a tie, for example when both thumbs sit on one
            // point, the left one wins.
            MotionEvent.ACTION_DOWN -> dragging = abs(event.x - toX(left)) <= abs(event.x - toX(right))
            // Lifting the finger ends the drag without moving a thumb.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = null
                return true
            }
        }
        // Also runs for the down event, so a tap already moves the chosen thumb to the finger.
        when (dragging) {
            true -> setLeftProgress(toValue(event.x))
            false -> setRightProgress(toValue(event.x))
            null -> {}
        }
        // Returning true claims the whole gesture so move events keep arriving.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.color = Color.LTGRAY
        // The full grey track is drawn first, then the selected span and both thumbs on top.
        canvas.drawLine(thumbRadius, y, width - thumbRadius, y, paint)
        paint.color = Color.rgb(0x3A, 0x7B, 0xF2)
        canvas.drawLine(toX(left), y, toX(right), y, paint)
        canvas.drawCircle(toX(left), y, thumbRadius, paint)
        canvas.drawCircle(toX(right), y, thumbRadius, paint)
    }
}
