package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Captures StageRehearsalChrome's arguments; `changed` and `changed1` are forwarded as given.
 */
internal class StageRehearsalChromePiece(
    private val state: PrompterUiState,
    private val isRecording: Boolean,
    private val isPreviewing: Boolean,
    private val isLinearActive: Boolean,
    private val isMirrored: Boolean,
    private val onUpdateFontSizePreference: (Float) -> Unit,
    private val onUpdateStageVisualFocusY: (Float) -> Unit,
    private val onToggleMirror: () -> Unit,
    private val onEnterShooting: () -> Unit,
    private val onConfigureCameraQuality: () -> Unit,
    private val onToggleAiFollow: () -> Unit,
    private val onStartOrStopRecording: () -> Unit,
    private val onRequestStopRecording: () -> Unit,
    private val onStopPreview: () -> Unit,
    private val onPlayPause: () -> Unit,
    private val onDeleteLastSegment: () -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Four Booleans, two (Float) -> Unit and nine () -> Unit callbacks are positional; any swap
     * within a type still compiles, so keep this order identical to StageRehearsalChrome's
     * parameters.
     */
    override operator fun invoke(composer: Composer, force: Int): Unit = StageRehearsalChrome(
      state,
      isRecording,
      isPreviewing,
      isLinearActive,
      isMirrored,
      onUpdateFontSizePreference,
      onUpdateStageVisualFocusY,
      onToggleMirror,
      onEnterShooting,
      onConfigureCameraQuality,
      onToggleAiFollow,
      onStartOrStopRecording,
      onRequestStopRecording,
      onStopPreview,
      onPlayPause,
      onDeleteLastSegment,
      modifier,
      changed,
      changed1,
      composer,
      force,
    )
}
