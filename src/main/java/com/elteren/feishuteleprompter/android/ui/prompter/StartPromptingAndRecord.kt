/*
 * Starts prompting with a callback that sets linearActive true. If that start returns false, it
 * aborts shooting; otherwise it starts recording and suspends until the camera is recording.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun startPromptingAndRecord(
    viewModel: PrompterViewModel,
    linearActive: MutableState<Boolean>,
) {
    val canContinueShooting = viewModel.startPromptingBeforeCamera {
        linearActive.value = true
    }
    if (!canContinueShooting) {
        viewModel.abortShootingForPromptingFailure()
        return
    }
    // Let prompting get going before the camera starts recording.
    delay(100L)
    viewModel.continueShootingRecording(false)
    viewModel.waitForCameraRecording()
}
