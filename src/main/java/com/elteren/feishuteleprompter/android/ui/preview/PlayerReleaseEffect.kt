/*
 * Disposal result for a DisposableEffect that detaches the ended listener, then releases the
 * ExoPlayer when the effect leaves composition.
 */
package com.elteren.feishuteleprompter.android.ui.preview

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerReleaseEffect(
    private val player: ExoPlayer,
    private val listener: PlaybackEndedListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.release()
    }
}
