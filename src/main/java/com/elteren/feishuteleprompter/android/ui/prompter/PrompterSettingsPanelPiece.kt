/*
 * Lets a PrompterSettingsPanel call be replayed as a (Composer, Int) -> Unit. The constructor
 * keeps the state and thirteen callbacks, and each invoke passes them on with the stored changed
 * words, adding only the caller's composer and force.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.Composer

/**
 * Captures all of PrompterSettingsPanel's arguments, including both `changed` words, for a
 * repeat call.
 */
internal class PrompterSettingsPanelPiece(
    private val state: PrompterUiState,
    private val onClose: () -> Unit,
    private val onLineHeightChange: (Float) -> Unit,
    private val onPanelRotationChange: (Float) -> Unit,
    private val onSpeedChange: (Float) -> Unit,
    private val onCountdownChange: (Float) -> Unit,
    private val onPanelToggle: (Float) -> Unit,
    private val onBackgroundColorChange: (Float) -> Unit,
    private val onUpdateFontSizePreference: (Float) -> Unit,
    private val onUpdateStageVisualFocusY: (Float) -> Unit,
    private val onToggleAiFollow: () -> Unit,
    private val onReset: () -> Unit,
    private val onStart: () -> Unit,
    private val onTextColorChange: (String) -> Unit,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Eight (Float) -> Unit handlers sit side by side, onPanelToggle among them, so a swap between
     * them compiles yet sends a value to the wrong handler; keep PrompterSettingsPanel's parameter
     * order.
     */
    override operator fun invoke(composer: Composer, force: Int): Unit = PrompterSettingsPanel(
      state,
      onClose,
      onLineHeightChange,
      onPanelRotationChange,
      onSpeedChange,
      onCountdownChange,
      onPanelToggle,
      onBackgroundColorChange,
      onUpdateFontSizePreference,
      onUpdateStageVisualFocusY,
      onToggleAiFollow,
      onReset,
      onStart,
      onTextColorChange,
      changed,
      changed1,
      composer,
      force,
    )
}
