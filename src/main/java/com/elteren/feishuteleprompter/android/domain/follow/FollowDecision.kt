/*
 * The result of one matching step: new state and cursor, raw index before and after, whether and
 * where to scroll, and match diagnostics, where -1 hit values mean no hit.
 */
package com.elteren.feishuteleprompter.android.domain.follow

data class FollowDecision(
    val state: FollowState = FollowState.PAUSED,
    val cursor: FollowCursor = FollowCursor.EMPTY,
    val oldRawIndex: Int = 0,
    val newRawIndex: Int = 0,
    val shouldScroll: Boolean = false,
    val scrollTargetLine: Int? = null,
    val mode: String = "",
    val hitOffset: Int = -1,
    val hitReadableIndex: Int = -1,
    val lookaheadRawIndex: Int = 0,
    val matched: Boolean = false,
    val fallbackAdvance: Boolean = false,
    val debugMessage: String = "",
)
