/*
 * True only for the Recording and Error states; any other RecordingState gives false.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.camera.RecordingState

internal fun RecordingState.isRecordingOrError(): Boolean {
    return this is RecordingState.Recording || this is RecordingState.Error
}
