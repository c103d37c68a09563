/*
 * Builds an AnnotatedScriptLine whose pronunciation spans cover the English in a script line.
 * Multi-word business terms from the dictionary are matched first and mark their characters as
 * occupied. Single English tokens are then pronounced by EnglishPronunciationEngine only where no
 * character is occupied. The text is left unchanged, and the spans come back sorted by start, then
 * end.
 */
package com.elteren.feishuteleprompter.android.domain.follow


object EnglishAnnotationParser {
    /**
     * A token starts with a letter and may go on with apostrophes and hyphens, so "don't" and
     * "e-mail" each stay one token.
     */
    private val englishToken = Regex("[A-Za-z][A-Za-z'-]*")

    fun parse(line: String, enabled: Boolean = true): AnnotatedScriptLine {
        // When disabled, the line is passed through with no spans.
        if (!enabled) return AnnotatedScriptLine(sourceText = line, displayText = line)

        val pronunciations = mutableListOf<ScriptPronunciation>()
        // Business terms claim their spans first; single tokens skip any claimed character.
        val occupied = BooleanArray(line.length)
        // Words in a term match across any run of whitespace, so "cash flow" also matches "Cash
        // flow".
        EnglishPronunciationDictionary.businessTermEntries().forEach { (phrase, pronunciation) ->
            val pattern = phrase
                .trim()
                .split(Regex("\\s+"))
                .joinToString(separator = "\\s+", prefix = "(?<![A-Za-z])", postfix = "(?![A-Za-z])") { part -> Regex.escape(part) }
            // Only whole words match: a term inside a longer word is left to that word's own hint.
            Regex(pattern, RegexOption.IGNORE_CASE).findAll(line).forEach { match ->
                if (match.range.any { it in occupied.indices && occupied[it] }) return@forEach
                // End is exclusive: a match covering characters 3 through 6 yields start 3 and end
                // 7.
                pronunciations += ScriptPronunciation(
                    start = match.range.first,
                    end = match.range.last + 1,
                    text = pronunciation,
                )
                for (index in match.range) {
                    occupied[index] = true
                }
            }
        }
        englishToken.findAll(line).forEach { match ->
            if (match.range.any { it in occupied.indices && occupied[it] }) return@forEach
            val pronunciation = EnglishPronunciationEngine.pronounceWord(match.value)
            // Tokens the engine cannot pronounce get no span at all, not an empty one.
            if (pronunciation.isNotBlank()) {
                pronunciations += ScriptPronunciation(
                    start = match.range.first,
                    end = match.range.last + 1,
                    text = pronunciation,
                )
            }
        }
        return AnnotatedScriptLine(
            sourceText = line,
            displayText = line,
            pronunciations = pronunciations.sortedWith(compareBy({ it.start }, { it.end })),
        )
    }

    fun parseLines(lines: List<String>, enabled: Boolean = true): List<AnnotatedScriptLine> {
        return lines.map { parse(it, enabled) }
    }

    fun displayLines(lines: List<AnnotatedScriptLine>): List<String> {
        return lines.map { it.displayText }
    }
}
