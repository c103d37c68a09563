/*
 * Stacks a controller-less, zoom-cropped PlayerView under a centred replay button that starts
 * hidden. The owner binds an ExoPlayer, reports the end of playback through setPlaybackEnded, and
 * receives onReplay when a tap lands on the player, the button or the container while the button
 * is showing.
 */
package com.elteren.feishuteleprompter.android.ui.preview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

internal class ReplayablePlayerContainer(context: Context) : FrameLayout(context) {
    private val playerView = PlayerView(context).apply {
        useController = false
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
        setShutterBackgroundColor(Color.BLACK)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
    private val replayButton = ReplayButtonView(context).apply {
        visibility = View.GONE
        layoutParams = LayoutParams(dpToPx(86, context), dpToPx(86, context), Gravity.CENTER)
    }

    var onReplay: (() -> Unit)? = null

    init {
        setBackgroundColor(Color.BLACK)
        addView(playerView)
        addView(replayButton)
        isClickable = true
        playerView.setOnClickListener { replayIfEnded() }
        replayButton.setOnClickListener { replayIfEnded() }
        setOnClickListener { replayIfEnded() }
    }

    fun bindPlayer(player: ExoPlayer) {
        // Reference comparison skips reassigning the same player to the view.
        if (playerView.player !== player) {
            playerView.player = player
        }
    }

    fun setPlaybackEnded(ended: Boolean) {
        replayButton.visibility = if (ended) View.VISIBLE else View.GONE
    }

    private fun replayIfEnded() {
        // Button visibility doubles as the ended state, so taps during playback do nothing and the
        // button hides right after onReplay runs.
        if (replayButton.visibility == View.VISIBLE) {
            onReplay?.invoke()
            replayButton.visibility = View.GONE
        }
    }
}

/**
 * Truncates toward zero, so 86 dp at density 2.75 gives 236 px.
 */
private fun dpToPx(value: Int, context: Context): Int =
    (value * context.resources.displayMetrics.density).toInt()
