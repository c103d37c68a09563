/*
 * Models each stage of a recording as a closed set of states, some carrying segment lists,
 * durations or export progress.
 */
package com.elteren.feishuteleprompter.android.camera

import android.net.Uri

sealed class RecordingState {
    data object Idle : RecordingState()

    data object Preparing : RecordingState()

    /**
     * Only Recording and Paused carry a duration, which defaults to zero.
     */
    data class Recording(
        val segmentIndex: Int,
        val durationMs: Long = 0L
    ) : RecordingState()

    data class Paused(
        val segments: List<Uri>,
        val durationMs: Long = 0L
    ) : RecordingState()

    data object Finishing : RecordingState()

    data class Finished(val segments: List<Uri>) : RecordingState()

    data class Exporting(val progress: Float = 0f) : RecordingState()

    data class Error(val message: String) : RecordingState()
}
