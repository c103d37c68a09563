/*
 * Lists the two scroll modes: AI following and constant speed.
 */
package com.elteren.feishuteleprompter.android.domain.follow

enum class ScrollMode {
    AI_FOLLOW,
    CONSTANT_SPEED
}
