/*
 * Holds one script line's text plus its pronunciation hint spans.
 */
package com.elteren.feishuteleprompter.android.domain.follow

data class AnnotatedScriptLine(
    val sourceText: String,
    val displayText: String,
    val pronunciations: List<ScriptPronunciation> = emptyList(),
)
