/*
 * Checks English pronunciation hints: a line parsed into sorted span hints, and single words
 * resolved by EnglishPronunciationEngine through its fallbacks, down to spelling chunks.
 */
package com.elteren.feishuteleprompter.android.domain.follow

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EnglishPronunciationTest {
    @Test
    fun lineGetsSortedHintsWithBusinessTermsClaimingTheirWords() {
        val line = "Try vibe  coding with Docker's API today"
        // Each hint's [start, end) is mapped back onto the line. "vibe  coding" becomes one hint
        // across the double space, and "Docker's" is hinted only over "Docker".
        val hints = EnglishAnnotationParser.parse(line).pronunciations.map { line.substring(it.start, it.end) to it.text }
        assertEquals(
            listOf("Try" to "特尔伊", "vibe  coding" to "外布 扣丁", "with" to "歪伊斯", "Docker" to "道克", "API" to "诶 屁 艾", "today" to "特额德诶"),
            hints,
        )
        // With enabled = false, parse returns no pronunciations.
        assertTrue(EnglishAnnotationParser.parse(line, enabled = false).pronunciations.isEmpty())
    }

    @Test
    fun wordsTryTermsThenCapitalsThenPhonemesThenSpellingChunks() {
        val cases = listOf(
            "Docker's" to "道克",
            "B2B" to "比 比",
            "hello" to "哈喽",
            "coding" to "扣丁",
            "a" to "啊", // phonemes give only a trailing 额, which is cut: falls back to chunks
            "nation" to "恩啊申",
        )
        cases.forEach { (word, expected) -> assertEquals(word, expected, EnglishPronunciationEngine.pronounceWord(word)) }
        // A word that no earlier step resolves is built from spelling chunks, and for this word
        // the result is 18 characters long.
        assertEquals(18, EnglishPronunciationEngine.pronounceWord("supercalifragilisticexpialidocious").length)
    }
}
