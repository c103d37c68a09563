package com.elteren.feishuteleprompter.android.domain.follow

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FollowMatcherRulesTest {
    // "one" 0-3 … "five" 19-23, '\n' 23, "six" 24-27, "seven" 28-33 … "eleven" 49-55
    private val index = FollowIndex.build(listOf("one two three four five", "six seven eight nine ten eleven"))

    @Test
    fun continuousMatcherSearchesNineUnitsAndJumpsToLookahead() {
        val matcher = ContinuousFollowMatcher()
        val miss = matcher.decide("ten", index) // tenth unit: outside the window
        assertEquals(0, miss.newRawIndex)
        assertEquals(FollowState.CALIBRATING, miss.state)
        assertEquals("misses=2 line=0", matcher.decide("eleven", index).debugMessage)

        val exact = matcher.decide("ONE", index) // first unit, any case: exact, lookahead = two units past the hit
        assertEquals(13, exact.newRawIndex)
        assertEquals("android-exact" to 3, exact.cursor.source to exact.cursor.confidence)
        assertEquals("misses=1 line=0", matcher.decide("two", index).debugMessage) // a hit cleared the count

        val soft = matcher.decide("five", index) // second unit, lookahead runs into line 1
        assertEquals("android-soft" to 2, soft.cursor.source to soft.cursor.confidence)
        assertEquals(33, soft.newRawIndex)
        assertEquals(1, soft.cursor.paragraphIndex)
        assertTrue(soft.shouldScroll)
        assertEquals(0, soft.scrollTargetLine)

        val sameLine = matcher.decide("ten", index)
        assertEquals(55, sameLine.newRawIndex) // fewer than two units left: lookahead stops at the end
        assertFalse(sameLine.shouldScroll)
    }

    @Test
    fun windowCursorHoldsFarAndShortHitsAndFollowsNearOnes() {
        val matcher = WindowCursorMatcher()
        val far = matcher.decide("five", index) // fifth unit
        assertEquals("partial-window-hold-far-hit", far.cursor.source)
        assertEquals(0 to 33, far.newRawIndex to far.lookaheadRawIndex)
        assertEquals("partial-window-hold-short-latin", matcher.decide("two", index).cursor.source)

        assertEquals(3, matcher.decide("one", index).newRawIndex) // short but first unit: followed
        val near = matcher.decide("four", index) // third unit from "one": followed to its end
        assertEquals(FollowState.FOLLOWING to 18, near.state to near.newRawIndex)
        val nextLine = matcher.decide("seven", index)
        assertEquals(33, nextLine.newRawIndex)
        assertEquals(0, nextLine.scrollTargetLine)

        // A far hit past words of the other language is followed.
        val skip = WindowCursorMatcher().decide("六", FollowIndex.build(listOf("one two 三四五六七")))
        assertEquals("partial-window-language-skip" to 12, skip.cursor.source to skip.newRawIndex)
    }

    @Test
    fun exactMatcherTakesNextLineOnlyFromLineStartOrLastUnit() {
        val matcher = ExactFollowMatcher()
        matcher.reset(4) // "two three four five" still to read
        val refused = matcher.decide("six", index)
        assertEquals("android-miss" to 4, refused.cursor.source to refused.newRawIndex)
        assertEquals(18, matcher.decide("four", index).newRawIndex) // same line: always allowed

        val fromLastUnit = matcher.decide("six", index) // only "five" left
        assertEquals(27, fromLastUnit.newRawIndex)
        assertTrue(fromLastUnit.shouldScroll)

        matcher.moveToLine(0, null, index)
        assertEquals(27, matcher.decide("six", index).newRawIndex) // line start
    }

    @Test
    fun windowMatchCountsFromCursorAndComparesLettersOnly() {
        val hit = TextTools.windowMatch("World", "你好 world", 0)!!
        assertEquals(listOf(3, 2, 8), listOf(hit.hitOffset, hit.hitReadableIndex, hit.confirmedRawIndex))
        assertNull(TextTools.windowMatch("42", "x 4 2", 0)) // digits are single units
        assertNull(TextTools.windowMatch("!", "a ! b", 0))
        assertEquals(listOf("Hi", "你", "好", "4", "2"), TextTools.readableTokens("Hi, 你好42"))
        assertEquals(5, TextTools.endIndexAfterReadableUnits("ab, 中文", 2))
    }
}
