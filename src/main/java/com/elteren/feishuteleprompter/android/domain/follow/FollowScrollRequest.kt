/*
 * Holds a single line number as the target of a scroll request.
 */
package com.elteren.feishuteleprompter.android.domain.follow

data class FollowScrollRequest(
    val line: Int
)
