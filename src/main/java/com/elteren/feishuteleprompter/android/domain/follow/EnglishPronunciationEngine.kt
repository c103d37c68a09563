/*
 * Picks a pronunciation for one word by trying, in order, a business-term lookup, letter spelling
 * for all-caps words, a phoneme lookup passed through phonemesToChinese, and finally the chunk
 * fallback. It returns empty when no letters or hyphens survive normalizing.
 */
package com.elteren.feishuteleprompter.android.domain.follow

object EnglishPronunciationEngine {
    fun pronounceWord(word: String): String {
        val trimmed = word.trim()
        val normalized = normalizeWord(trimmed)
        if (normalized.isEmpty()) return ""

        EnglishPronunciationDictionary.lookupBusinessTerm(normalized)?.let { return it }
        // Spelling needs at least two letters that are all uppercase, so "A" or "Api" skip it.
        if (trimmed.count { it.isLetter() } >= 2 && trimmed.all { !it.isLetter() || it.isUpperCase() }) {
            return EnglishPronunciationDictionary.spellUppercase(trimmed)
        }
        EnglishPronunciationDictionary.lookupWordPhonemes(normalized)?.let { phonemes ->
            val pronunciation = EnglishPronunciationDictionary.phonemesToChinese(phonemes)
            if (pronunciation.isNotBlank()) return pronunciation
        }
        return EnglishPronunciationDictionary.fallbackByChunks(normalized)
    }

    /**
     * Lowercases the word, drops a trailing "'s", then keeps only a to z and hyphens, so "Team's"
     * becomes "team".
     */
    fun normalizeWord(word: String): String {
        return word
            .lowercase()
            .replace(Regex("'s$"), "")
            .replace(Regex("[^a-z-]"), "")
    }
}
