/*
 * Tracks a reading cursor into the raw script by matching each recognized word in a window that
 * starts at the cursor. decide asks TextTools.windowMatch for a hit. A miss, a short Latin word
 * hit beyond the first readable unit, or a hit more than three units ahead leaves the cursor in
 * place with state CALIBRATING. Any other hit moves the cursor to the confirmed index with state
 * FOLLOWING. makeDecision commits the cursor and decides scrolling. reset and moveToLine
 * reposition the cursor and clear any pending far hit.
 */
package com.elteren.feishuteleprompter.android.domain.follow

class WindowCursorMatcher : FollowMatcher {

    /**
     * This is written only by reset, which keeps it at zero or above, and by makeDecision, which
     * clamps it to the text length.
     */
    override var rawTextIndex: Int = 0
        private set

    // A far-ahead window hit is stored here without advancing the cursor.
    private var pendingFarHitRawIndex: Int? = null
    private var pendingFarHitReadableIndex: Int? = null

    override fun reset(rawIndex: Int) {
        rawTextIndex = rawIndex.coerceAtLeast(0)
        pendingFarHitRawIndex = null
        pendingFarHitReadableIndex = null
    }

    /**
     * A manual jump is reported as moved with zero matches and 0.0 confidence.
     */
    override fun moveToLine(line: Int, charIndex: Int?, index: FollowIndex): FollowCursor {
        val raw = index.rawIndexForLine(line, charIndex)
        reset(raw)
        return index.cursor(rawTextIndex, 0, 0.0, "partial-window-line-manual", true)
    }

    override fun decide(word: String, index: FollowIndex): FollowDecision {
        val oldRaw = rawTextIndex
        val match = TextTools.windowMatch(word, index.rawText, oldRaw)
        if (match == null) {
            // When newRaw equals oldRaw, nothing advances or scrolls, and the hit fields are -1.
            return makeDecision(word, oldRaw, oldRaw, oldRaw, -1, -1, "partial-window-miss",
                FollowState.CALIBRATING, index = index)
        }
        // For example, a word like "ok" hitting at unit 1 is held, while a hit at unit 0 passes on
        // to the next checks.
        if (match.matchedKind == FollowIndex.ReadableUnit.Kind.LATIN &&
            TextTools.normalizedLatinLength(word) <= 3 &&
            match.hitReadableIndex > 0
        ) {
            return makeDecision(word, oldRaw, oldRaw, match.lookaheadRawIndex, match.hitOffset,
                match.hitReadableIndex, "partial-window-hold-short-latin", FollowState.CALIBRATING,
                index = index)
        }
        // A hit at unit 4 is held, but a hit at unit 3 advances. A language-boundary skip is
        // exempt from this rule.
        if (match.hitReadableIndex > 3 && !match.isLanguageBoundarySkip) {
            pendingFarHitRawIndex = match.confirmedRawIndex
            pendingFarHitReadableIndex = match.hitReadableIndex
            return makeDecision(word, oldRaw, oldRaw, match.lookaheadRawIndex, match.hitOffset,
                match.hitReadableIndex, "partial-window-hold-far-hit", FollowState.CALIBRATING,
                index = index)
        }
        // Only a language-boundary skip may scroll across more than one line.
        return makeDecision(word, oldRaw, match.confirmedRawIndex, match.lookaheadRawIndex,
            match.hitOffset, match.hitReadableIndex,
            if (match.isLanguageBoundarySkip) "partial-window-language-skip" else "partial-window",
            FollowState.FOLLOWING, match.isLanguageBoundarySkip, index)
    }

    private fun makeDecision(
        word: String,
        oldRaw: Int,
        newRaw: Int,
        lookaheadRaw: Int,
        hitOffset: Int,
        hitReadableIndex: Int,
        source: String,
        state: FollowState,
        allowScrollJump: Boolean = false,
        index: FollowIndex
    ): FollowDecision {
        // The clamp keeps the committed cursor inside the text even if a match reports an index
        // past its end.
        rawTextIndex = newRaw.coerceIn(0, index.rawText.length)
        val didAdvance = rawTextIndex != oldRaw
        val oldLine = index.lineIndex(oldRaw)
        val confirmedLine = index.lineIndex(rawTextIndex)
        val lineDelta = confirmedLine - oldLine
        val shouldScroll = didAdvance && lineDelta > 0 &&
            (lineDelta <= 1 || allowScrollJump)
        val scrollTargetLine = if (shouldScroll) index.scrollLine(rawTextIndex) else null
        val cursor = index.cursor(rawTextIndex, if (didAdvance) 1 else 0,
            if (didAdvance) 1.0 else 0.0, source, didAdvance)
        return FollowDecision(
            state = state,
            cursor = cursor,
            oldRawIndex = oldRaw,
            newRawIndex = rawTextIndex,
            shouldScroll = shouldScroll,
            scrollTargetLine = scrollTargetLine,
            mode = "partialWindowCursor",
            hitOffset = hitOffset,
            hitReadableIndex = hitReadableIndex,
            lookaheadRawIndex = lookaheadRaw,
            matched = didAdvance,
            fallbackAdvance = false,
            debugMessage = "mode=partialWindowCursor word=$word oldP=$oldRaw newP=$rawTextIndex " +
                "lookaheadP=$lookaheadRaw hit=$hitOffset hitUnit=$hitReadableIndex " +
                "line=${index.lineIndex(rawTextIndex)} window=${remainingWindow(oldRaw, index)}"
        )
    }

    /**
     * For the debug message, this returns the text from the old cursor through at most 9 readable
     * units. minOf guards an end index beyond the remaining text.
     */
    private fun remainingWindow(oldRaw: Int, index: FollowIndex): String {
        val remaining = index.rawText.substring(oldRaw)
        val shortEnd = TextTools.endIndexAfterReadableUnits(remaining, 9)
        return remaining.substring(0, minOf(shortEnd, remaining.length))
    }
}
