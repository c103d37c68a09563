/*
 * Shows a teleprompter script in a scrolling TextView. It dims text already read, colors the
 * current paragraph up to the cursor, and highlights the next character. It also attaches
 * pronunciation annotation spans and scrolls so the current visual line's glyph bottom sits at a
 * guide Y position. Compose calls configure on every update, and signature strings let it skip
 * rebuilding offsets, spans or alignment when inputs repeat; it then posts an insets refresh,
 * alignment, and the start or stop of a frame-driven uniform scroll. The paragraph offset tables
 * feed span building and alignment, and map back to paragraph and character when a drag ends and
 * the view snaps to a line.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import com.elteren.feishuteleprompter.android.domain.follow.AnnotatedScriptLine
import com.elteren.feishuteleprompter.android.domain.follow.FollowCursor
import kotlin.math.abs
import kotlin.math.floor

/**
 * Single-child ScrollView; all text is one TextView whose paragraphs are the script lines joined
 * by one newline each.
 */
private class PrompterTextLayoutView(context: Context) : ScrollView(context) {
    /**
     * Its height is WRAP_CONTENT, so its height minus this view's height gives the scroll range
     * used by maxScrollY.
     */
    private val textView = TextView(context)
    /**
     * Start offset of each paragraph in the joined text; for lines "ab" and "cde" the starts are
     * [0, 3] and the lengths [2, 3], the newline taking offset 2.
     */
    private val paragraphStarts = mutableListOf<Int>()
    private val paragraphLengths = mutableListOf<Int>()
    /**
     * Concatenated text and style inputs of the last rebuild; when it changes the other two
     * signatures are cleared so spans and alignment are redone.
     */
    private var baseSignature = ""
    private var progressSignature = ""
    /**
     * Key of the last non-forced alignment; an identical key makes alignToGuide return without
     * scrolling.
     */
    private var alignSignature = ""
    private var textColor = Color.WHITE
    private var progressColor = Color.rgb(128, 166, 255)
    private var activeLine = 0
    private var cursor: FollowCursor? = null
    /**
     * Y inside the viewport where the current line's glyph bottom is placed.
     */
    private var guideYPx = 0
    private var reservedBottomPx = 0
    private var loopEnabled = false
    private var lastResetToken = 0
    /**
     * Requested state of linear scrolling; uniformScrollRunning separately marks that a frame
     * callback chain is posted, so a second start does not post a second chain.
     */
    private var uniformScrollActive = false
    private var uniformScrollSpeed = 0f
    private var uniformScrollRunning = false
    /**
     * Fractional pixels carried between frames, because scrollTo only takes whole pixels.
     */
    private var uniformScrollRemainderPx = 0.0
    private var lastUniformTick = 0L
    /**
     * Snap queued by a finger lift; kept so the next ACTION_DOWN can cancel it.
     */
    private var pendingSnapRunnable: Runnable? = null

    /**
     * Receives the paragraph index and character offset of the line the view snapped to after a
     * drag.
     */
    var onManualProgressChanged: ((Int, Int?) -> Unit)? = null

    /**
     * Per-frame step. Example: 600 chars at speed 300 give 120 s; with maxScroll 2400 that is 20
     * px/s, so a 16 ms frame adds 0.32 px and one pixel is scrolled about every fourth frame via
     * the remainder.
     */
    private val uniformScrollRunnable = object : Runnable {
        override fun run() {
            if (!uniformScrollActive) return
            val now = SystemClock.uptimeMillis()
            // The first tick after a start has no previous time, so one 16 ms frame is assumed; a
            // clock going backwards counts as zero.
            val elapsedMs = if (lastUniformTick == 0L) 16L else (now - lastUniformTick).coerceAtLeast(0L)
            lastUniformTick = now
            val maxScroll = maxScrollY()
            // Speed is in text units per minute; the whole scroll range is spread over that duration.
            val approxReadableUnits = maxOf(1, textView.text.length)
            val estimatedDurationSeconds = maxOf(
                1.0,
                approxReadableUnits.toDouble() / maxOf(1.0, uniformScrollSpeed.toDouble()) * 60.0,
            )
            val pixelsPerSecond = maxScroll / estimatedDurationSeconds
            val scrollDelta = pixelsPerSecond * elapsedMs / 1000.0 + uniformScrollRemainderPx
            val pixelsToScroll = floor(scrollDelta).toInt()
            uniformScrollRemainderPx = scrollDelta - pixelsToScroll
            var nextY = scrollY
            if (pixelsToScroll > 0) {
                nextY = (scrollY + pixelsToScroll).coerceAtMost(maxScroll)
            }
            if (nextY != scrollY) {
                scrollTo(0, nextY)
            }
            // Within one pixel of the end: with looping it jumps to the top and resets timing,
            // otherwise the chain stops; loop also needs a non-zero range or it would restart
            // forever.
            if (nextY >= maxScroll - 1) {
                if (loopEnabled && maxScroll > 0) {
                    scrollTo(0, 0)
                    lastUniformTick = now
                    uniformScrollRemainderPx = 0.0
                    postOnAnimation(this)
                } else {
                    stopUniformScroll()
                }
            } else {
                postOnAnimation(this)
            }
        }
    }

    init {
        isFillViewport = true
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        clipToPadding = true
        setBackgroundColor(Color.TRANSPARENT)
        textView.apply {
            setBackgroundColor(Color.TRANSPARENT)
            includeFontPadding = false
            setTextIsSelectable(false)
            setHorizontallyScrolling(false)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
            hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
        }
        textView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        )
        addView(textView)
        // Returns false so ScrollView still handles the drag itself. A new touch cancels a snap
        // queued by an earlier lift, and lifting or cancelling queues a fresh one.
        setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> pendingSnapRunnable?.let { removeCallbacks(it); pendingSnapRunnable = null }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scheduleManualSnap()
            }
            false
        }
    }

    fun setReaderBackgroundColor(color: Int) {
        setBackgroundColor(color)
        textView.setBackgroundColor(color)
    }

    /**
     * Called on every Compose update. Fields are stored first because buildSpannable and the
     * posted alignment read them rather than parameters.
     */
    fun configure(
        lines: List<AnnotatedScriptLine>,
        fontSizeSp: Float,
        lineHeightMultiple: Float,
        alignment: String,
        textColor: Int,
        progressColor: Int,
        guideYPx: Int,
        reservedBottomPx: Int,
        activeLine: Int,
        cursor: FollowCursor?,
        uniformScrollActive: Boolean,
        uniformScrollSpeed: Float,
        loopEnabled: Boolean,
        resetToken: Int,
    ) {
        this.textColor = textColor
        this.progressColor = progressColor
        // Compared before the field is overwritten; a moved guide forces an immediate scroll
        // instead of a smooth one.
        val guideChanged = this.guideYPx != guideYPx
        this.guideYPx = guideYPx
        this.reservedBottomPx = reservedBottomPx
        val lineTexts = lines.map { it.displayText }
        // Clamped to the valid line range; with no lines it becomes 0.
        this.activeLine = activeLine.coerceIn(0, maxOf(0, lineTexts.size - 1))
        this.cursor = cursor
        this.uniformScrollActive = uniformScrollActive
        this.uniformScrollSpeed = uniformScrollSpeed
        this.loopEnabled = loopEnabled

        textView.textSize = fontSizeSp
        val fontSpPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            fontSizeSp,
            resources.displayMetrics,
        )
        // Extra spacing is the font size in pixels times (multiple − 1), never below 0.2 of it; at
        // 40 px, 1.5 gives 20 px and 1.0 gives 8 px.
        textView.setLineSpacing(fontSpPx * maxOf(0.2f, lineHeightMultiple - 1f), 1f)
        // Any alignment value other than "center" or "right" falls back to left/start.
        textView.gravity = when (alignment) {
            "center" -> Gravity.CENTER_HORIZONTAL
            "right" -> Gravity.RIGHT
            else -> Gravity.LEFT
        }
        textView.textAlignment = when (alignment) {
            "center" -> TEXT_ALIGNMENT_CENTER
            "right" -> TEXT_ALIGNMENT_TEXT_END
            else -> TEXT_ALIGNMENT_TEXT_START
        }

        // Control characters separate lines and pronunciations so the signature stays unambiguous.
        val baseInputs = buildString {
            append(lines.joinToString("\u0001") { line ->
                buildString {
                    append(line.displayText)
                    line.pronunciations.forEach { pron ->
                        append('\u0002').append(pron.start).append(':').append(pron.end).append(':').append(pron.text)
                    }
                }
            })
            append('|').append(fontSizeSp)
            append('|').append(lineHeightMultiple)
            append('|').append(alignment)
            append('|').append(textColor)
        }
        // Offsets are rebuilt only here, so text must not change without the base signature
        // changing.
        if (baseInputs != baseSignature) {
            baseSignature = baseInputs
            progressSignature = ""
            alignSignature = ""
            rebuildOffsets(lineTexts)
        }

        // Includes baseSignature, so a new text also rebuilds spans even if the cursor is
        // unchanged.
        val progressInputs = "${this.activeLine}|${cursor?.paragraphIndex}:${cursor?.charIndex}:${cursor?.globalCharIndex}:${cursor?.confirmed}|$progressColor|$baseSignature"
        if (progressInputs != progressSignature) {
            progressSignature = progressInputs
            textView.text = buildSpannable(lines)
        }

        // Posted so the new text has been laid out and height and layout exist before padding and
        // scroll targets are computed.
        post {
            refreshInsets()
            // A new reset token jumps straight to the first paragraph.
            if (resetToken != lastResetToken) {
                lastResetToken = resetToken
                alignToGuide(0, null, true)
            } else if (guideChanged) {
                // charIndex + 1 is the offset just past the cursor character, which selects the
                // visual line to align.
                alignToGuide(cursor?.paragraphIndex ?: this.activeLine, cursor?.charIndex?.plus(1), true)
            } else {
                // Unforced: smooth scroll, skipped if the alignment key is unchanged.
                alignToGuide(cursor?.paragraphIndex ?: this.activeLine, cursor?.charIndex?.plus(1), false)
            }
            if (uniformScrollActive) startUniformScroll() else stopUniformScroll()
        }
    }

    /**
     * A size change alters the wrapping and the padding math, so the view re-pads and forces
     * alignment.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post {
            refreshInsets()
            alignToGuide(cursor?.paragraphIndex ?: activeLine, cursor?.charIndex?.plus(1), true)
        }
    }

    /**
     * Offsets match the joined text in buildSpannable: each line after the first starts one past
     * the previous end, for the newline.
     */
    private fun rebuildOffsets(lines: List<String>) {
        paragraphStarts.clear()
        paragraphLengths.clear()
        var offset = 0
        lines.forEachIndexed { index, line ->
            if (index > 0) offset += 1
            paragraphStarts += offset
            paragraphLengths += line.length
            offset += line.length
        }
    }

    /**
     * Layering: full-strength base color, then dimmed text before the cursor, then the active
     * paragraph at full strength again, then progress color and the next-character highlight.
     */
    private fun buildSpannable(lines: List<AnnotatedScriptLine>): SpannableStringBuilder {
        val lineTexts = lines.map { it.displayText }
        val text = lineTexts.joinToString("\n")
        val pronunciations = positionedPronunciations(lines)
        val output = SpannableStringBuilder(text)
        // Empty text gets no spans; every later range assumes a non-empty string.
        if (output.isEmpty()) return output
        output.setSpan(
            ForegroundColorSpan(colorWithAlpha(textColor, 0.96f)),
            0,
            output.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        val currentCursor = cursor
        var readUntil: Int
        var progressStart = -1
        var progressEnd = -1
        var highlightStart = -1
        var highlightEnd = -1
        if (currentCursor != null) {
            // Everything before the cursor character counts as read; with no paragraph match
            // utf16Offset gives −1, clamped to 0, so nothing is dimmed.
            val read = utf16Offset(currentCursor.paragraphIndex, currentCursor.charIndex).coerceIn(0, output.length)
            readUntil = read
            if (read > 0) {
                output.setSpan(
                    ForegroundColorSpan(colorWithAlpha(textColor, 0.44f)),
                    0,
                    read,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            // Set after the dimming span so the active paragraph is restored to full strength.
            paragraphRange(activeLine, output.length)?.let { range ->
                output.setSpan(
                    ForegroundColorSpan(colorWithAlpha(textColor, 0.96f)),
                    range.first,
                    range.second,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            // Example: paragraph start 10, charIndex 3 gives activeEnd 14 and nextOffset 15, so
            // progress covers 10–14 and the highlight 14–15.
            val paragraphStart = utf16Offset(currentCursor.paragraphIndex, 0)
            val activeEnd = utf16Offset(currentCursor.paragraphIndex, currentCursor.charIndex + 1).coerceIn(0, output.length)
            val nextOffset = utf16Offset(currentCursor.paragraphIndex, currentCursor.charIndex + 2)
                .coerceIn(activeEnd, output.length)
            progressStart = paragraphStart
            progressEnd = activeEnd
            highlightStart = activeEnd
            // The highlight always spans at least one character even when nextOffset is clamped
            // back to activeEnd.
            highlightEnd = maxOf(activeEnd + 1, nextOffset)
            if (paragraphStart >= 0 && activeEnd > paragraphStart) {
                output.setSpan(
                    ForegroundColorSpan(progressColor),
                    paragraphStart,
                    activeEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            // The box highlight is skipped where it would overlap an annotated range; those ranges
            // instead receive the highlight bounds through their annotation span.
            if (activeEnd in 0 until output.length && !rangeIntersectsRuby(activeEnd, maxOf(activeEnd + 1, nextOffset), pronunciations)) {
                output.setSpan(
                    TightHighlightSpan(colorWithAlpha(progressColor, 0.88f), Color.BLACK),
                    activeEnd,
                    maxOf(activeEnd + 1, nextOffset),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        } else {
            // With no cursor, whole paragraphs before the active line are dimmed, and the active
            // line's start (−1 if out of range) marks where reading reached.
            readUntil = paragraphStarts.getOrElse(activeLine) { -1 }
            for (index in 0 until activeLine) {
                paragraphRange(index, output.length)?.let { range ->
                    output.setSpan(
                        ForegroundColorSpan(colorWithAlpha(textColor, 0.44f)),
                        range.first,
                        range.second,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
            }
        }

        // The −1 defaults tell each annotation span that no progress or highlight range applies.
        pronunciations.forEach { ruby ->
            output.setSpan(
                EnglishAnnotationSpan(
                    ruby.text,
                    textColor,
                    progressColor,
                    readUntil,
                    progressStart,
                    progressEnd,
                    highlightStart,
                    highlightEnd,
                    resources.displayMetrics.density,
                ),
                ruby.start,
                ruby.end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        return output
    }

    /**
     * Maps per-line pronunciation ranges to offsets in the joined text. Ends are clamped between
     * the clamped start and the line length; for a length-5 line, 3..9 becomes 3..5. Empty or
     * reversed ranges are dropped.
     */
    private fun positionedPronunciations(lines: List<AnnotatedScriptLine>): List<PositionedPronunciation> {
        val result = mutableListOf<PositionedPronunciation>()
        var offset = 0
        lines.forEachIndexed { index, line ->
            if (index > 0) offset += 1
            line.pronunciations.forEach { pron ->
                val start = pron.start.coerceIn(0, line.displayText.length) + offset
                val end = pron.end.coerceIn(pron.start.coerceIn(0, line.displayText.length), line.displayText.length) + offset
                if (end > start) {
                    result += PositionedPronunciation(start, end, pron.text)
                }
            }
            offset += line.displayText.length
        }
        return result
    }

    /**
     * Half-open ranges overlap only if each starts before the other ends.
     */
    private fun rangeIntersectsRuby(start: Int, end: Int, pronunciations: List<PositionedPronunciation>): Boolean {
        return pronunciations.any { pron -> start < pron.end && end > pron.start }
    }

    private fun refreshInsets() {
        if (height <= 0) return
        val largestFontPx = fontLineHeightPx()
        val side = dp(22)
        val top = maxOf(0, guideYPx - largestFontPx)
        val bottom = maxOf(dp(72) + reservedBottomPx, height - guideYPx + largestFontPx + reservedBottomPx)
        textView.setPadding(side, top, side, bottom)
    }

    /**
     * Target scroll puts the line's glyph bottom, in content coordinates including top padding, at
     * guideYPx; moves of one pixel or less are ignored to avoid jitter.
     */
    private fun alignToGuide(paragraphIndex: Int, charIndex: Int?, force: Boolean) {
        val layout = textView.layout ?: return
        if (layout.lineCount <= 0 || height <= 0) return
        val safeParagraph = paragraphIndex.coerceIn(0, maxOf(0, paragraphStarts.size - 1))
        val safeVisualLine = visualLineFor(safeParagraph, charIndex, layout) ?: return
        // lineCount is in the key so a rewrap at the same position still realigns.
        val key = "$safeParagraph:${charIndex ?: -1}:$guideYPx:${layout.lineCount}:$baseSignature"
        if (!force && key == alignSignature) return
        alignSignature = key
        val targetY = textView.paddingTop + textGlyphBottom(safeVisualLine, layout) - guideYPx
        val nextScroll = targetY.coerceIn(0, maxScrollY())
        if (abs(scrollY - nextScroll) > 1) {
            if (force) scrollTo(0, nextScroll) else smoothScrollTo(0, nextScroll)
        }
    }

    /**
     * Returns null when there are no paragraphs, which makes alignToGuide do nothing.
     */
    private fun visualLineFor(paragraphIndex: Int, charIndex: Int?, layout: Layout): Int? {
        if (paragraphIndex !in paragraphStarts.indices) return null
        val paragraphStart = paragraphStarts[paragraphIndex]
        val paragraphLength = paragraphLengths.getOrElse(paragraphIndex) { 0 }
        val offsetInParagraph = charIndex?.coerceIn(0, paragraphLength) ?: 0
        val offset = (paragraphStart + offsetInParagraph).coerceIn(0, textView.text.length)
        return layout.getLineForOffset(offset).coerceIn(0, layout.lineCount - 1)
    }

    /**
     * The 120 ms delay runs the snap after the lift rather than during the touch.
     */
    private fun scheduleManualSnap() {
        val runnable = Runnable { snapNearestLineToGuide() }
        pendingSnapRunnable = runnable
        postDelayed(runnable, 120)
    }

    /**
     * Scans every visual line for the glyph bottom closest to the guide, smooth-scrolls it onto
     * the guide and reports that line's start as the manual position.
     */
    private fun snapNearestLineToGuide() {
        val layout = textView.layout ?: return
        if (layout.lineCount <= 0 || height <= 0) return
        val guideContentY = scrollY + guideYPx
        var nearestLine = 0
        var nearestDistance = Int.MAX_VALUE
        for (line in 0 until layout.lineCount) {
            val bottom = textView.paddingTop + textGlyphBottom(line, layout)
            val distance = abs(bottom - guideContentY)
            if (distance < nearestDistance) {
                nearestDistance = distance
                nearestLine = line
            }
        }
        val targetBaseline = textView.paddingTop + textGlyphBottom(nearestLine, layout)
        val targetScroll = (targetBaseline - guideYPx).coerceIn(0, maxScrollY())
        smoothScrollTo(0, targetScroll)
        val offset = layout.getLineStart(nearestLine).coerceIn(0, textView.text.length)
        val position = paragraphAndCharForOffset(offset)
        onManualProgressChanged?.invoke(position.first, position.second)
    }

    /**
     * Picks the last paragraph whose start is at or before the offset; starts ascend, so the scan
     * stops at the first larger one. With starts [0, 3], offset 2 gives (0, 2) and offset 3 gives
     * (1, 0).
     */
    private fun paragraphAndCharForOffset(offset: Int): Pair<Int, Int?> {
        if (paragraphStarts.isEmpty()) return 0 to null
        var best = 0
        for (index in paragraphStarts.indices) {
            if (paragraphStarts[index] <= offset) {
                best = index
            } else {
                break
            }
        }
        val charIndex = (offset - paragraphStarts[best]).coerceIn(0, paragraphLengths.getOrElse(best) { 0 })
        return best to charIndex
    }

    /**
     * Glyph bottom is the line baseline plus the paint's descent, ignoring the added line spacing
     * below it.
     */
    private fun textGlyphBottom(safeVisualLine: Int, layout: Layout): Int {
        val baseline = layout.getLineBaseline(safeVisualLine)
        return baseline + textView.paint.fontMetricsInt.descent
    }

    /**
     * Returns −1 for an unknown paragraph; an offset past the end clamps to the paragraph end.
     */
    private fun utf16Offset(paragraphIndex: Int, charIndex: Int): Int {
        if (paragraphIndex !in paragraphStarts.indices) return -1
        val paragraphLength = paragraphLengths.getOrElse(paragraphIndex) { 0 }
        return paragraphStarts[paragraphIndex] + charIndex.coerceIn(0, paragraphLength)
    }

    /**
     * Range is clamped to the spannable length, so stale offsets never produce an invalid span.
     */
    private fun paragraphRange(paragraphIndex: Int, attributedLength: Int): Pair<Int, Int>? {
        if (paragraphIndex !in paragraphStarts.indices) return null
        val start = paragraphStarts[paragraphIndex].coerceIn(0, attributedLength)
        val length = paragraphLengths.getOrElse(paragraphIndex) { 0 }
        val end = (start + length).coerceIn(start, attributedLength)
        return start to end
    }

    /**
     * Timing resets so the first frame does not count time spent stopped.
     */
    private fun startUniformScroll() {
        uniformScrollActive = true
        if (uniformScrollRunning) return
        uniformScrollRunning = true
        lastUniformTick = 0L
        uniformScrollRemainderPx = 0.0
        postOnAnimation(uniformScrollRunnable)
    }

    /**
     * Clears both flags and removes any posted frame, so a queued run exits or never fires.
     */
    private fun stopUniformScroll() {
        uniformScrollActive = false
        uniformScrollRunning = false
        lastUniformTick = 0L
        uniformScrollRemainderPx = 0.0
        removeCallbacks(uniformScrollRunnable)
    }

    /**
     * Zero when the text is shorter than the viewport, which disables both scrolling and looping.
     */
    private fun maxScrollY(): Int {
        return maxOf(0, textView.height - height)
    }

    /**
     * Height from ascent to descent, rounded up; refreshInsets uses it as one line's height.
     */
    private fun fontLineHeightPx(): Int {
        val metrics: Paint.FontMetrics = textView.paint.fontMetrics
        return kotlin.math.ceil((metrics.descent - metrics.ascent).toDouble()).toInt()
    }

    /**
     * Replaces the alpha channel: 0.96 gives 245, 0.44 gives 112, 0.88 gives 224.
     */
    private fun colorWithAlpha(color: Int, alpha: Float): Int {
        val safeAlpha = (255 * alpha).toInt().coerceIn(0, 255)
        return Color.argb(safeAlpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Truncates toward zero rather than rounding.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Start and end are offsets in the joined text, with start less than end.
     */
    private data class PositionedPronunciation(
        val start: Int,
        val end: Int,
        val text: String,
    )
}

/**
 * Hosts PrompterTextLayoutView in Compose. The reader draws no background of its own (the stage
 * card draws it); mirroring flips the reader horizontally.
 */
@Composable
internal fun ScriptReader(
    uiState: PrompterUiState,
    linearActive: Boolean,
    readerResetToken: Int,
    readerTopOffset: Dp,
    readerBottomReserve: Dp,
    onManualProgressChange: (Int, Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val settings = uiState.settings
    // The factory runs once, so its lambda reads this state to reach the newest callback after
    // recomposition.
    val latestManualProgressChange by rememberUpdatedState(onManualProgressChange)
    // Each update passes the current settings; the line falls back from scrollTargetLine to
    // activeLine to 0, and guide and reserve are converted from dp to whole pixels.
    AndroidView(
        factory = { context ->
            PrompterTextLayoutView(context).apply {
                // A snap to a line start without a char offset reports offset 0.
                onManualProgressChanged = { paragraph, charIndex -> latestManualProgressChange(paragraph, charIndex ?: 0) }
            }
        },
        modifier = modifier.graphicsLayer { scaleX = if (settings.mirrored) -1f else 1f },
        update = { view ->
            view.setReaderBackgroundColor(Color.TRANSPARENT)
            view.configure(
                lines = uiState.annotatedLines,
                fontSizeSp = settings.fontSize.toFloat(),
                lineHeightMultiple = settings.lineHeight.toFloat(),
                alignment = settings.align,
                textColor = readerTextColor(settings.textColorKey),
                progressColor = Color.rgb(126, 166, 255),
                guideYPx = with(density) { readerTopOffset.roundToPx() },
                reservedBottomPx = with(density) { readerBottomReserve.roundToPx() },
                activeLine = uiState.scrollTargetLine ?: uiState.activeLine ?: 0,
                cursor = uiState.cursor,
                uniformScrollActive = linearActive,
                uniformScrollSpeed = settings.speed.toFloat(),
                loopEnabled = settings.loopEnabled,
                resetToken = readerResetToken,
            )
        },
    )
}

/** Unknown keys fall back to white. */
internal fun readerTextColor(key: String): Int = when (key) {
    "black" -> Color.rgb(17, 17, 17)
    "red" -> Color.rgb(255, 59, 31)
    "yellow" -> Color.rgb(255, 224, 102)
    "green" -> Color.rgb(50, 213, 131)
    else -> Color.WHITE
}
