package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.Composer

/**
 * Captures all of PrompterSettingsPanel's arguments, including both `$$changed` words, for a
 * repeat call.
 */
internal class promptScreenLambda62(
    private val `$state`: PrompterUiState,
    private val `$onSettings`: () -> Unit,
    private val `$onStageSettings`: (Float) -> Unit,
    private val `$onCameraSettings`: (Float) -> Unit,
    private val `$onLinearSettings`: (Float) -> Unit,
    private val `$onSafetySettings`: (Float) -> Unit,
    private val `$onUpdateTelepromptDurationPreference`: (Float) -> Unit,
    private val `$onUpdateLinearLengthPreference`: (Float) -> Unit,
    private val `$onUpdateFontSizePreference`: (Float) -> Unit,
    private val `$onUpdateStageVisualFocusY`: (Float) -> Unit,
    private val `$onRehearse`: () -> Unit,
    private val `$onReset`: () -> Unit,
    private val `$onStart`: () -> Unit,
    private val `$onUpdateScrollText`: (String) -> Unit,
    private val `$$changed`: Int,
    private val `$$changed1`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Eight (Float) -> Unit callbacks run in a row; a reordering compiles but routes each slider
     * or setting to the wrong handler, so this order must match the panel's parameters exactly.
     */
    override operator fun invoke(composer: Composer, force: Int): Unit = PrompterSettingsPanel(
      `$state`,
      `$onSettings`,
      `$onStageSettings`,
      `$onCameraSettings`,
      `$onLinearSettings`,
      `$onSafetySettings`,
      `$onUpdateTelepromptDurationPreference`,
      `$onUpdateLinearLengthPreference`,
      `$onUpdateFontSizePreference`,
      `$onUpdateStageVisualFocusY`,
      `$onRehearse`,
      `$onReset`,
      `$onStart`,
      `$onUpdateScrollText`,
      `$$changed`,
      `$$changed1`,
      composer,
      force,
    )
}
