package com.elteren.feishuteleprompter.android.domain.follow

import org.junit.Assert.assertEquals
import org.junit.Test

class FollowIndexTest {
    // "ab" 0..2, "" 3..3, "cd" 4..6 in "ab\n\ncd"
    private val index = FollowIndex.build(listOf("ab", "", "cd"))

    @Test
    fun linesAreJoinedWithOneSeparatorAndMappedBothWays() {
        assertEquals("ab\n\ncd", index.rawText)
        assertEquals(listOf(4, 5, 6, 4), listOf(
            index.rawIndexForLine(2),
            index.rawIndexForLine(2, 0), // one past the last char read
            index.rawIndexForLine(2, 9), // clamped to the line's end
            index.rawIndexForLine(7),
        ))
        assertEquals(listOf(0, 0, 1, 2, 2), listOf(-3, 2, 3, 4, 99).map(index::lineIndex)) // a line's end is still that line
        assertEquals(listOf(0, 1), listOf(2, 5).map(index::scrollLine))
        assertEquals(listOf("ab", "cd"), index.contextualStrings)
    }

    @Test
    fun cursorReportsLineAndLastCharRead() {
        fun at(raw: Int) = index.cursor(raw).let { Triple(it.paragraphIndex, it.charIndex, it.globalCharIndex) }
        assertEquals(Triple(2, 0, 5), at(5))
        assertEquals(Triple(2, -1, 4), at(4)) // line start: nothing read yet
        assertEquals(Triple(1, -1, 3), at(3)) // empty line
        assertEquals(Triple(2, 1, 6), at(60))
        assertEquals(Triple(0, -1, 0), at(-1))
    }
}
