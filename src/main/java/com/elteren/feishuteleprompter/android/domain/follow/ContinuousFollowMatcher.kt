/*
 * Tracks a reading position in a script's raw text as recognized words arrive. decide asks
 * TextTools.windowMatch for the word within a fixed window of readable units after the current
 * position. A hit moves the position to the match's lookahead index and reports FOLLOWING. A miss
 * keeps the position and reports CALIBRATING while counting misses. makeDecision clamps the
 * position, checks whether the line changed and builds the cursor and FollowDecision, while
 * moveToLine and reset jump the position directly and clear the miss count.
 */
package com.elteren.feishuteleprompter.android.domain.follow


class ContinuousFollowMatcher : FollowMatcher {
    /**
     * The same size is used for the match search and for the window text in debugMessage, so the
     * logged window shows exactly the span that was searched.
     */
    private val searchWindowReadableUnits = 9

    /**
     * Offset into index.rawText. reset keeps it at zero or above, and makeDecision also caps it at
     * the text length.
     */
    override var rawTextIndex: Int = 0
        private set

    /**
     * Counts decide calls without a hit since the last hit or reset; it only appears in the miss
     * message.
     */
    private var consecutiveMisses = 0

    override fun reset(rawIndex: Int) {
        rawTextIndex = rawIndex.coerceAtLeast(0)
        consecutiveMisses = 0
    }

    override fun moveToLine(line: Int, charIndex: Int?, index: FollowIndex): FollowCursor {
        // A manual jump is marked confirmed but with zero confidence and score, so it reads as a
        // user-set position rather than a speech match.
        val target = index.rawIndexForLine(line, charIndex)
        reset(target)
        return index.cursor(
            rawIndex = rawTextIndex,
            confidence = 0,
            score = 0.0,
            source = "android-line-manual",
            confirmed = true,
        )
    }

    override fun decide(word: String, index: FollowIndex): FollowDecision {
        val oldRaw = rawTextIndex
        val oldLine = index.lineIndex(oldRaw)

        // A hit on the first readable unit of the window counts as exact (confidence 3, score
        // 1.0); a hit further ahead counts as soft (confidence 2, score 0.82).
        val accepted = acceptedExactMatch(word, index)
        if (accepted != null) {
            // The position is set before makeDecision so the debug message reports the new
            // position; makeDecision then clamps it again to the text length.
            rawTextIndex = accepted.lookaheadRawIndex
            consecutiveMisses = 0
            return makeDecision(
                oldRaw = oldRaw,
                newRaw = rawTextIndex,
                source = if (accepted.hitReadableIndex == 0) "android-exact" else "android-soft",
                confidence = if (accepted.hitReadableIndex == 0) 3 else 2,
                score = if (accepted.hitReadableIndex == 0) 1.0 else 0.82,
                matched = true,
                hitOffset = accepted.hitOffset,
                hitIndex = accepted.hitReadableIndex,
                nextExpected = accepted.lookaheadRawIndex,
                oldLine = oldLine,
                index = index,
                message = debugMessage(
                    word = word,
                    oldRaw = oldRaw,
                    newRaw = rawTextIndex,
                    hitOffset = accepted.hitOffset,
                    hitIndex = accepted.hitReadableIndex,
                    source = if (accepted.hitReadableIndex == 0) "android-exact" else "android-soft",
                    index = index,
                ),
                state = FollowState.FOLLOWING,
            )
        }

        // On a miss the position stays put, and the cursor is reported unconfirmed with hit
        // offsets of -1.
        consecutiveMisses += 1
        return makeDecision(
            oldRaw = oldRaw,
            newRaw = oldRaw,
            source = "android-buffering",
            confidence = 0,
            score = 0.0,
            matched = false,
            hitOffset = -1,
            hitIndex = -1,
            nextExpected = oldRaw,
            oldLine = oldLine,
            index = index,
            message = "misses=$consecutiveMisses line=$oldLine",
            state = FollowState.CALIBRATING,
        )
    }

    private fun acceptedExactMatch(word: String, index: FollowIndex): TextTools.WindowMatch? {
        return TextTools.windowMatch(
            word = word,
            renderedText = index.rawText,
            currentRawIndex = rawTextIndex,
            searchWindowReadableUnits = searchWindowReadableUnits,
        )
    }

    private fun makeDecision(
        oldRaw: Int,
        newRaw: Int,
        source: String,
        confidence: Int,
        score: Double,
        matched: Boolean,
        hitOffset: Int,
        hitIndex: Int,
        nextExpected: Int,
        oldLine: Int,
        index: FollowIndex,
        message: String,
        state: FollowState,
    ): FollowDecision {
        // Every decision clamps here, so a lookahead past the end stops at the end: for 50
        // characters of text, 57 becomes 50.
        rawTextIndex = newRaw.coerceIn(0, index.rawText.length)
        val newLine = index.lineIndex(rawTextIndex)
        // A scroll happens only if the position moved and the line changed; a move within one line
        // gives no scroll target.
        val scrollChanged = rawTextIndex != oldRaw && newLine != oldLine
        val scrollTarget = if (scrollChanged) index.scrollLine(rawTextIndex) else null
        val cursor = index.cursor(
            rawIndex = rawTextIndex,
            confidence = confidence,
            score = score,
            source = source,
            confirmed = matched,
        )
        return FollowDecision(
            state = state,
            cursor = cursor,
            oldRawIndex = oldRaw,
            newRawIndex = rawTextIndex,
            shouldScroll = scrollChanged,
            scrollTargetLine = scrollTarget,
            mode = "androidContinuous",
            hitOffset = hitOffset,
            hitReadableIndex = hitIndex,
            lookaheadRawIndex = nextExpected,
            matched = matched,
            fallbackAdvance = false,
            debugMessage = message,
        )
    }

    private fun debugMessage(
        word: String,
        oldRaw: Int,
        newRaw: Int,
        hitOffset: Int,
        hitIndex: Int,
        source: String,
        index: FollowIndex,
    ): String {
        val remaining = index.rawText.substring(oldRaw)
        // The logged window runs from the old position up to the end of the search window, but
        // never past the remaining text.
        val window = remaining.substring(0, TextTools.endIndexAfterReadableUnits(remaining, searchWindowReadableUnits).coerceAtMost(remaining.length))
        return "word=$word oldP=$oldRaw newP=$newRaw hit=$hitOffset hitUnit=$hitIndex line=${index.lineIndex(newRaw)} window=$window source=$source"
    }
}
