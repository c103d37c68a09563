/*
 * Holds the arguments for one StageResolutionButton call and replays them when invoked as a
 * Composer function.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset

internal class StageResolutionButtonPiece(
    private val preset: CameraQualityPreset,
    private val isRecording: Boolean,
    private val isPreviewing: Boolean,
    private val isLinearActive: Boolean,
    private val isReady: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Forwards the nine stored values in constructor order, both changed ints included, then
     * appends the composer and force received here; reordering them would misalign
     * StageResolutionButton's parameters.
     */
    override operator fun invoke(composer: Composer, force: Int): Unit = StageResolutionButton(
      preset,
      isRecording,
      isPreviewing,
      isLinearActive,
      isReady,
      onClick,
      modifier,
      changed,
      changed1,
      composer,
      force,
    )
}
