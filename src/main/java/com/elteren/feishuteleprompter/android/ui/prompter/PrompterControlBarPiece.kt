/*
 * Stores one PrompterControlBar call's arguments so the call can be repeated as a (Composer, Int)
 * -> Unit; each invoke supplies only the composer and force.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.Composer

internal class PrompterControlBarPiece(
    private val state: PrompterUiState,
    private val onSettings: () -> Unit,
    private val onStart: () -> Unit,
    private val onStop: () -> Unit,
    private val onToggleRecording: () -> Unit,
    private val onConfigureCameraQuality: () -> Unit,
    private val onToggleShooting: () -> Unit,
    private val onToggleMirror: () -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * All seven callbacks share one type, so reordering them still compiles but swaps their
     * actions.
     */
    override operator fun invoke(composer: Composer, force: Int): Unit = PrompterControlBar(
      state,
      onSettings,
      onStart,
      onStop,
      onToggleRecording,
      onConfigureCameraQuality,
      onToggleShooting,
      onToggleMirror,
      changed,
      composer,
      force,
    )
}
