/*
 * Keeps one raw-text position in the script and moves it when a heard word is found by a window
 * match starting from that position. decide runs the match, drops forward jumps to a later line
 * through accepts, clamps the result to the text length, then builds a cursor and decision whose
 * scroll flag depends on the line changing. reset and moveToLine set the position directly. decide
 * reads the position left by the previous call, so call order matters.
 */
package com.elteren.feishuteleprompter.android.domain.follow

class ExactFollowMatcher : FollowMatcher {
    private var currentRawTextIndex = 0
    override val rawTextIndex: Int get() = currentRawTextIndex

    override fun reset(rawIndex: Int) {
        // Only negative values are clamped here; an index past the text end is clamped on the next
        // decide.
        currentRawTextIndex = rawIndex.coerceAtLeast(0)
    }

    override fun moveToLine(line: Int, charIndex: Int?, index: FollowIndex): FollowCursor {
        val target = index.rawIndexForLine(line, charIndex)
        reset(target)
        // A manual move is marked confirmed but with zero confidence and score.
        return index.cursor(
            rawTextIndex,
            0,
            0.0,
            "android-line-manual",
            true,
        )
    }

    override fun decide(word: String, index: FollowIndex): FollowDecision {
        val previous = rawTextIndex
        // A rejected match becomes null, so the position stays at previous.
        val match = TextTools.windowMatch(word, index.rawText, previous)
            ?.takeIf { accepts(it, previous, index) }
        val oldLine = index.lineIndex(previous)
        val newRaw = match?.confirmedRawIndex ?: previous
        currentRawTextIndex = newRaw.coerceIn(0, index.rawText.length)
        val jumped = rawTextIndex != previous
        val newLine = index.lineIndex(rawTextIndex)
        // A move within the same line changes the cursor but does not scroll.
        val shouldScroll = jumped && oldLine != newLine
        val scrollLine = if (shouldScroll) index.scrollLine(rawTextIndex) else null
        val source = if (jumped) "android-exact" else "android-miss"
        val cursor = index.cursor(
            rawTextIndex,
            if (jumped) 3 else 0,
            if (jumped) 1.0 else 0.0,
            source,
            true,
        )
        // A miss reports CALIBRATING, and the hit fields fall back to -1 and previous.
        return FollowDecision(
            state = if (jumped) FollowState.FOLLOWING else FollowState.CALIBRATING,
            cursor = cursor,
            oldRawIndex = previous,
            newRawIndex = rawTextIndex,
            shouldScroll = shouldScroll,
            scrollTargetLine = scrollLine,
            mode = "androidExact",
            hitOffset = match?.hitOffset ?: -1,
            hitReadableIndex = match?.hitReadableIndex ?: -1,
            lookaheadRawIndex = match?.lookaheadRawIndex ?: previous,
            matched = jumped,
            debugMessage = "word=$word oldP=$previous newP=$rawTextIndex hit=${match?.hitOffset ?: -1} hitUnit=${match?.hitReadableIndex ?: -1} line=$newLine window=${match?.shortWindow.orEmpty()} source=$source",
        )
    }

    /**
     * Stateless: it neither reads nor updates the stored position and skips the line check in
     * accepts.
     */
    fun advance(word: String, renderedText: String, currentRawIndex: Int): Int =
        TextTools.windowMatch(word, renderedText, currentRawIndex)?.confirmedRawIndex ?: currentRawIndex

    // A match on a later line is only accepted once the current line is at its start or nearly read.
    private fun accepts(match: TextTools.WindowMatch, fromRawIndex: Int, index: FollowIndex): Boolean {
        val oldLineIndex = index.lineIndex(fromRawIndex)
        val newLineIndex = index.lineIndex(match.confirmedRawIndex)
        if (newLineIndex <= oldLineIndex) return true
        // If the start position lies on no known line, a forward-line jump is refused.
        if (oldLineIndex !in index.lines.indices) return false
        val oldLine = index.lines[oldLineIndex]
        if (fromRawIndex <= oldLine.rawStart) return true
        val remainingUnits = remainingReadableUnits(oldLine, fromRawIndex)
        return remainingUnits <= 1
    }

    private fun remainingReadableUnits(oldLine: FollowIndex.LineRange, fromRawIndex: Int): Int {
        val localRawIndex = (fromRawIndex - oldLine.rawStart).coerceIn(0, oldLine.text.length)
        // Counts units not yet passed. Example: units ending at 2, 4 and 6 with a local index of 5
        // give 1, so the jump is allowed.
        return TextTools.readableUnits(oldLine.text).count { it.rawEnd > localRawIndex }
    }
}
