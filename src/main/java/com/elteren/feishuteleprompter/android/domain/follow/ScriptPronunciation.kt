/*
 * Pairs a text with its start and end positions as immutable data.
 */
package com.elteren.feishuteleprompter.android.domain.follow

data class ScriptPronunciation(
    val start: Int,
    val end: Int,
    val text: String
)
