/*
 * Contract for matchers holding a raw-text offset, moved by reset, moveToLine or decide.
 */
package com.elteren.feishuteleprompter.android.domain.follow

interface FollowMatcher {
    fun reset(rawIndex: Int = 0)

    fun moveToLine(line: Int, charIndex: Int? = null, index: FollowIndex): FollowCursor

    fun decide(word: String, index: FollowIndex): FollowDecision

    val rawTextIndex: Int
}
