/*
 * Draws a clickable round replay control: a translucent dark circle sized to the shorter side,
 * with a semi-opaque white play triangle pointing right.
 */
package com.elteren.feishuteleprompter.android.ui.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View

internal class ReplayButtonView(context: Context) : View(context) {
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(58, 0, 0, 0)
        style = Paint.Style.FILL
    }
    private val trianglePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(190, 255, 255, 255)
        style = Paint.Style.FILL
    }
    private val triangle = Path()

    init {
        isClickable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint)
        // Corners are fractions of the view size, so a 100x100 view gets (39,30), (39,70) and a
        // tip at (70,50).
        val left = width * 0.39f
        val top = height * 0.30f
        val bottom = height * 0.70f
        val right = width * 0.70f
        // Reset clears the previous frame's path before the single Path object is reused.
        triangle.reset()
        triangle.moveTo(left, top)
        triangle.lineTo(left, bottom)
        triangle.lineTo(right, height / 2f)
        triangle.close()
        canvas.drawPath(triangle, trianglePaint)
    }
}
