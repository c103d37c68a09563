/*
 * Two ReplacementSpans that draw prompter text themselves instead of letting the layout draw it.
 * TightHighlightSpan paints a rounded box from the font's ascent to its descent behind the current
 * characters, then redraws them in the foreground color. EnglishAnnotationSpan makes a word as
 * wide as the wider of the word and its smaller annotation, and raises the line's ascent in
 * getSize so the layout leaves room above. In draw it colors the word by comparing its range with
 * the read, progress and highlight offsets. Both borrow the layout's Paint for drawing and put its
 * old color back afterwards.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/** 当前读到的字：紧贴字形的圆角底色，文字换成前景色。 */
internal class TightHighlightSpan(
    private val backgroundColor: Int,
    private val foregroundColor: Int,
) : ReplacementSpan() {
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Filling fm from the paint gives the span the same line metrics as plain text, so
        // highlighting a character does not change the line height.
        fm?.let { paint.getFontMetricsInt(it) }
        return paint.measureText(text, start, end).roundToInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        val width = paint.measureText(text, start, end)
        val metrics = paint.fontMetrics
        // The corner radius follows the font height: ascent -28 and descent 7 give 35 × 0.16 = 5.6
        // px.
        val radius = (metrics.descent - metrics.ascent) * 0.16f
        // The Paint is shared with the rest of the layout, so its color is saved here and restored
        // after both draws.
        val oldColor = paint.color
        paint.color = backgroundColor
        canvas.drawRoundRect(RectF(x, y + metrics.ascent, x + width, y + metrics.descent), radius, radius, paint)
        paint.color = foregroundColor
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
        paint.color = oldColor
    }
}

/**
 * 英文单词上方的读音标注。单词按已读、进度、当前字的范围着色，标注用小一号字写在单词上方。
 */
internal class EnglishAnnotationSpan(
    private val annotation: String,
    private val textColor: Int,
    private val progressColor: Int,
    private val readUntil: Int,
    private val progressStart: Int,
    private val progressEnd: Int,
    private val highlightStart: Int,
    private val highlightEnd: Int,
    private val density: Float,
) : ReplacementSpan() {
    /**
     * This is a copy of the layout's paint, so shrinking it to 42% size and turning off fake bold
     * leaves the word's paint unchanged.
     */
    private fun annotationPaint(paint: Paint): Paint = Paint(paint).apply {
        textSize = paint.textSize * 0.42f
        isFakeBoldText = false
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null) {
            paint.getFontMetricsInt(fm)
            // Room above the word for the annotation line.
            val extra = (annotationPaint(paint).fontSpacing + 2 * density).roundToInt()
            fm.ascent -= extra
            fm.top -= extra
        }
        val wordWidth = paint.measureText(text, start, end)
        val annotationWidth = annotationPaint(paint).measureText(annotation)
        // A long annotation over a short word widens the span, and draw then centers the word and
        // the annotation inside that width.
        return maxOf(wordWidth, annotationWidth).roundToInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        val wordWidth = paint.measureText(text, start, end)
        val smallPaint = annotationPaint(paint)
        val annotationWidth = smallPaint.measureText(annotation)
        val width = maxOf(wordWidth, annotationWidth)
        val wordX = x + (width - wordWidth) / 2f
        val oldColor = paint.color
        // This is a half-open overlap test. A word at 10..15 with a highlight at 14..16 gives 10 <
        // 16 and 15 > 14, so the word is highlighted.
        val highlighted = start < highlightEnd && end > highlightStart
        if (highlighted) {
            val metrics = paint.fontMetrics
            paint.color = withAlpha(progressColor, 0.88f)
            canvas.drawRoundRect(
                RectF(wordX, y + metrics.ascent, wordX + wordWidth, y + metrics.descent),
                4 * density, 4 * density, paint,
            )
        }
        // The branches are checked in priority order: highlight, then progress, then the dimmed
        // already-read color. The `0 until end` check also rules out a negative progressStart.
        paint.color = when {
            highlighted -> Color.BLACK
            progressStart in 0 until end && progressEnd > start -> progressColor
            end <= readUntil -> withAlpha(textColor, 0.44f)
            else -> withAlpha(textColor, 0.96f)
        }
        canvas.drawText(text, start, end, wordX, y.toFloat(), paint)
        smallPaint.color = if (end <= readUntil) withAlpha(progressColor, 0.6f) else progressColor
        // The annotation baseline sits above the word's ascent by the small font's descent plus 1
        // dp, so the two rows do not overlap.
        val annotationY = y + paint.fontMetrics.ascent - smallPaint.fontMetrics.descent - density
        canvas.drawText(annotation, x + (width - annotationWidth) / 2f, annotationY, smallPaint)
        paint.color = oldColor
    }

    /**
     * The RGB channels are kept and only the alpha is replaced, for example 0.44 becomes 112.
     * Values past 1 are clamped to 255.
     */
    private fun withAlpha(color: Int, alpha: Float): Int =
        Color.argb((255 * alpha).toInt().coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))
}
