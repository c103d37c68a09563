/*
 * A two-value enum of speech runtime profiles; no behavior is attached to either value here.
 */
package com.elteren.feishuteleprompter.android.asr

enum class SpeechRuntimeProfile {
    FOLLOW_ONLY,
    SHOOTING_FOLLOW
}
