/*
 * Tests NcnnHotwordBuilder.buildHotwords: the order of its output lines and the cap on their
 * number.
 */
package com.elteren.feishuteleprompter.android.asr

import org.junit.Assert.assertEquals
import org.junit.Test

class NcnnHotwordBuilderTest {
    @Test
    fun linesComeFirstThenPiecesWithoutRepeatsOrSingleChars() {
        // In the expected output the whole input lines come first, followed by words, lowercased
        // forms and word runs. No entry repeats, and the single character "a" never appears on its
        // own.
        assertEquals(
            listOf("Hello World", "你好 a", "Hello", "World", "你好", "hello", "world", "hello world", "world a", "hello world a"),
            NcnnHotwordBuilder.buildHotwords("Hello World\n你好 a").lines(),
        )
    }

    @Test
    fun atMost360WhicheverStageFillsThem() {
        // 120 distinct CJK characters in one run yield more n-grams than the cap.
        val chineseRun = (0 until 120).map { Char(0x4E00 + it) }.joinToString("") // n-grams pass the cap
        // The 400 two-letter words run from "aa" through "pj", which is more than the cap.
        val latinWords = ('a'..'z').flatMap { x -> ('a'..'z').map { "$x$it" } }.take(400).joinToString(" ")
        for (script in listOf(chineseRun, latinWords, "$latinWords\n你好")) {
            val hotwords = NcnnHotwordBuilder.buildHotwords(script).lines()
            // Checking both the set size and the list size proves there are exactly 360 entries
            // and no duplicates in each script.
            assertEquals(360, hotwords.toSet().size)
            assertEquals(360, hotwords.size)
        }
    }
}
