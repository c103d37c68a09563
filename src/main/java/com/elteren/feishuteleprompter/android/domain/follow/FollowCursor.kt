/*
 * An immutable follow position with its confidence, source and confirmation flag; EMPTY is the
 * all-default cursor, unconfirmed with charIndex -1.
 */
package com.elteren.feishuteleprompter.android.domain.follow

data class FollowCursor(
    val paragraphIndex: Int = 0,
    val charIndex: Int = -1,
    val globalCharIndex: Int = 0,
    val normalizedIndex: Int = globalCharIndex,
    val confidence: Int = 0,
    val confidenceScore: Double = 0.0,
    val source: String = "",
    val confirmed: Boolean = false,
) {
    companion object {
        val EMPTY = FollowCursor()
    }
}
