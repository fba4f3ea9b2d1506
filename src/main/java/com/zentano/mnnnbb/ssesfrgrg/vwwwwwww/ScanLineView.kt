/*
 * Dims the whole view with translucent black except a square frame, strokes four L-shaped corner
 * brackets on that frame and sweeps a bitmap line from its top to its bottom every three seconds.
 * onSizeChanged computes frame, the animator turns its 0-to-1 progress into scanPosition and
 * invalidates, and onDraw reads both. The animationStarted flag, shared by onSizeChanged and the
 * attach and detach callbacks, starts the animator once per attachment, while the bitmap is
 * recycled on detach and decoded again on attach.
 */
package com.zentano.mnnnbb.ssesfrgrg.vwwwwwww

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.lxwd.qr.ewmkst.R

import kotlin.math.min

class ScanLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Decoded when the view is built, recycled in onDetachedFromWindow and decoded again in
     * onAttachedToWindow.
     */
    private var scanLine: Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.scan_line)

    /**
     * Centerline of the frame's stroke, inset by halfStroke from the square computed in
     * onSizeChanged; empty until the first size change.
     */
    private var frame = RectF()
    private var scanPosition = 0f

    private val cornerLength = 60f
    private val strokeWidth = 8f
    private val cornerColor = Color.parseColor("#FF337BFF")

    private val halfStroke = strokeWidth / 2

    private var animationStarted = false

    private val scanPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 255
    }

    init {
        maskPaint.color = Color.parseColor("#80000000")
        maskPaint.style = Paint.Style.FILL

        cornerPaint.color = cornerColor
        cornerPaint.style = Paint.Style.STROKE
        cornerPaint.strokeWidth = strokeWidth
        cornerPaint.strokeCap = Paint.Cap.BUTT
    }

    /*动画*/
    private val scanAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        // A linear 0-to-1 run of 3000 ms that restarts from 0 forever, so the line moves at
        // constant speed and jumps back to the top.
        duration = 3000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        interpolator = LinearInterpolator()

        addUpdateListener {
            val progress = it.animatedValue as Float
            // Example: frame.top 469.6 and a height of 748 at progress 0.5 give scanPosition
            // 843.6.
            scanPosition = frame.top + frame.height() * progress
            invalidate()
        }
    }

    /**
     * Returns a new rect pushed out by halfStroke, which is the stroke's outer edge and the hole
     * left in the mask; changing it does not move frame.
     */
    fun getFrameRect(): RectF {
        return RectF(
            frame.left - halfStroke,
            frame.top - halfStroke,
            frame.right + halfStroke,
            frame.bottom + halfStroke
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without decoding again, a view that is detached and then attached would hold the bitmap
        // recycled in onDetachedFromWindow.
        if (scanLine.isRecycled) scanLine = BitmapFactory.decodeResource(resources, R.mipmap.scan_line)
        // Reattached at its old size, onSizeChanged does not run again, so the animation restarts
        // here.
        if (!animationStarted && width > 0) {
            // On the first attach the width is still 0, so this branch is skipped and
            // onSizeChanged starts the animator.
            animationStarted = true
            scanAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scanAnimator.cancel()
        animationStarted = false
        scanLine.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: w 1080 and h 1920 give frameSize 756, left 162 and top 465.6; dividing the
        // spare height by 2.5 rather than 2 sets the frame above center.
        val frameSize = (min(w, h) * 0.7f).toInt()
        val left = (w - frameSize) / 2f
        val top = (h - frameSize) / 2.5f

        frame.set(
            left + halfStroke,
            top + halfStroke,
            left + frameSize - halfStroke,
            top + frameSize - halfStroke
        )

        // Starts on the first size change (onAttachedToWindow restarts it after a detach). Later
        // resizes only move frame.
        if (!animationStarted) {
            animationStarted = true
            scanAnimator.start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val halfStroke = strokeWidth / 2

        // The four mask rects cover the top band, the strips left and right of the frame and the
        // bottom band, meeting at the stroke's outer edge so the hole matches getFrameRect.
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top - halfStroke, maskPaint)

        canvas.drawRect(
            0f,
            frame.top - halfStroke,
            frame.left - halfStroke,
            frame.bottom + halfStroke,
            maskPaint
        )

        canvas.drawRect(
            frame.right + halfStroke,
            frame.top - halfStroke,
            width.toFloat(),
            frame.bottom + halfStroke,
            maskPaint
        )

        canvas.drawRect(
            0f, frame.bottom + halfStroke,
            width.toFloat(), height.toFloat(), maskPaint
        )

        drawCorners(canvas)

        val lineWidth = frame.width()
        // The bitmap is stretched to the frame's width, keeps its own height and is centered on
        // scanPosition, so at both ends half of it lies over the mask.
        val lineHeight = scanLine.height.toFloat()
        var dstRect = RectF(
            frame.left,
            scanPosition - lineHeight / 2,
            frame.left + lineWidth,
            scanPosition + lineHeight / 2
        )
        canvas.drawBitmap(scanLine, null, dstRect, scanPaint)
    }

    private fun drawCorners(canvas: Canvas) {
        val corners = listOf(
            Path().apply {
                // Each path starts cornerLength along one edge, turns at the corner and runs
                // cornerLength along the other; the BUTT cap ends the stroke exactly at those
                // points.
                moveTo(frame.left, frame.top + cornerLength)
                lineTo(frame.left, frame.top)
                lineTo(frame.left + cornerLength, frame.top)
            },
            Path().apply {
                moveTo(frame.right - cornerLength, frame.top)
                lineTo(frame.right, frame.top)
                lineTo(frame.right, frame.top + cornerLength)
            },
            Path().apply {
                moveTo(frame.left, frame.bottom - cornerLength)
                lineTo(frame.left, frame.bottom)
                lineTo(frame.left + cornerLength, frame.bottom)
            },
            Path().apply {
                moveTo(frame.right - cornerLength, frame.bottom)
                lineTo(frame.right, frame.bottom)
                lineTo(frame.right, frame.bottom - cornerLength)
            }
        )

        corners.forEach { canvas.drawPath(it, cornerPaint) }
    }
}
