/*
 * Maps each speech profile to its minimum interval between partial results, in milliseconds.
 */
package com.elteren.feishuteleprompter.android.asr

val SpeechRuntimeProfile.partialDispatchMinimumIntervalMs: Long
    get() = when (this) {
        SpeechRuntimeProfile.FOLLOW_ONLY -> 120L
        SpeechRuntimeProfile.SHOOTING_FOLLOW -> 90L
    }
