/*
 * Forwards every call to EnglishAnnotationParser. parse always passes true as the flag, while
 * parseLines passes the caller's enabled flag, which defaults to true.
 */
package com.elteren.feishuteleprompter.android.domain.follow

object ScriptPronunciationParser {
    fun parse(line: String): AnnotatedScriptLine {
        return EnglishAnnotationParser.parse(line, true)
    }

    fun parseLines(lines: List<String>, enabled: Boolean = true): List<AnnotatedScriptLine> {
        return EnglishAnnotationParser.parseLines(lines, enabled)
    }

    fun displayLines(lines: List<AnnotatedScriptLine>): List<String> {
        return EnglishAnnotationParser.displayLines(lines)
    }
}
