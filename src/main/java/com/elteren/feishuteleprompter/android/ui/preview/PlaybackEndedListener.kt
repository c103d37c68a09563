/*
 * Mirrors Media3 playback state into a Compose flag that is true only while the player is in
 * STATE_ENDED.
 */
package com.elteren.feishuteleprompter.android.ui.preview

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

internal class PlaybackEndedListener(
    private val playbackEnded: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        playbackEnded.value = playbackState == Player.STATE_ENDED
    }
}
