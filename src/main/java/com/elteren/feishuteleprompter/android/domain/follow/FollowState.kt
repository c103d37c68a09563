/*
 * Enumerates the four follow states: following, calibrating, relocated and paused.
 */
package com.elteren.feishuteleprompter.android.domain.follow

enum class FollowState {
    FOLLOWING,
    CALIBRATING,
    RELOCATED,
    PAUSED
}
