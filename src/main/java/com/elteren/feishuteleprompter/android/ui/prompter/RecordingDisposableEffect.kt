/*
 * A disposable-effect cleanup that resets the recording manager and stops AI follow when disposed.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class RecordingDisposableEffect(
    private val viewModel: PrompterViewModel,
    private val preserveRecordingForPreview: MutableState<Boolean>,
    private val latestRecordingResult: State<*>,
) : DisposableEffectResult {
    override fun dispose() {
        // Files are discarded only if preview preservation is off and no latest result exists;
        // either one keeps them.
        val shouldDiscardFiles = !preserveRecordingForPreview.value &&
            latestRecordingResult.value == null

        viewModel.cameraRecordingManager.reset(shouldDiscardFiles)
        // Runs on every dispose, whatever the discard flag.
        viewModel.stopAiFollow()
    }
}
