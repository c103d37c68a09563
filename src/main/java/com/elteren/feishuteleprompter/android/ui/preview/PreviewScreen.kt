/*
 * Plays a recorded video full screen under a back button, a title and a save button. One ExoPlayer
 * is built per URI and starts at once. A listener updates the playbackEnded state, and the
 * AndroidView update step passes that state and a replay action to the player container. While the
 * screen is shown the system bars are black, and save runs saveToLibraryAndGallery in the screen's
 * coroutine scope.
 */
package com.elteren.feishuteleprompter.android.ui.preview

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.elteren.feishuteleprompter.android.R
import com.elteren.feishuteleprompter.android.ui.prompter.findActivity
import kotlinx.coroutines.launch

/**
 * Plays the finished recording at [uri] full screen, replays it on a tap once it has ended, and
 * saves it to the app's library and the gallery.
 */
@Composable
fun PreviewScreen(
    uri: String,
    modeTitle: String,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val view = LocalView.current
    val viewModel: PreviewViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    // Keyed on the string, so each distinct URI is parsed once rather than on every recomposition.
    val parsedUri = remember(uri) { Uri.parse(uri) }
    val playbackEnded = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }

    // Keyed on parsedUri: a new URI builds a new player, and the effect below, keyed on the
    // player, is disposed for the old one before it runs for the new one.
    val player = remember(parsedUri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(parsedUri))
            prepare()
            playWhenReady = true
        }
    }
    // The listener holds the same playbackEnded state that the AndroidView update reads, so a
    // change it makes reruns update.
    val listener = remember(player) { PlaybackEndedListener(playbackEnded) }
    // PlayerReleaseEffect is the dispose result; it runs when the player changes or the screen
    // leaves composition.
    DisposableEffect(player) {
        player.addListener(listener)
        PlayerReleaseEffect(player, listener)
    }

    // Black system bars while the video plays; the previous colours come back on leaving.
    DisposableEffect(view) {
        // findActivity may yield null, and then every step below is skipped. The old colours are
        // read before they are overwritten, and light appearance is turned off so the bar icons
        // draw light on black.
        val window = view.context.findActivity()?.window
        val controller = window?.let { WindowInsetsControllerCompat(it, view) }
        val oldStatusBar = window?.statusBarColor
        val oldNavigationBar = window?.navigationBarColor
        window?.statusBarColor = android.graphics.Color.BLACK
        window?.navigationBarColor = android.graphics.Color.BLACK
        controller?.isAppearanceLightStatusBars = false
        controller?.isAppearanceLightNavigationBars = false
        SystemBarsRestoreEffect(window, controller, oldStatusBar, oldNavigationBar)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // update reruns whenever a state it reads changes, here playbackEnded.value; replay seeks
        // to 0 on the same player instead of building a new one.
        AndroidView(
            factory = { viewContext -> ReplayablePlayerContainer(viewContext) },
            update = { container ->
                container.bindPlayer(player)
                container.onReplay = {
                    player.seekTo(0L)
                    player.play()
                }
                container.setPlaybackEnded(playbackEnded.value)
            },
            modifier = Modifier.fillMaxSize(),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .safeDrawingPadding()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    tint = Color.White,
                )
            }
            Text(
                text = modeTitle,
                color = Color.White,
                modifier = Modifier.weight(1f),
            )
            // isSaving disables the button from the next recomposition, and nothing in this
            // composable sets it back to false; the state object itself goes to
            // saveToLibraryAndGallery. A save started in this scope is cancelled if the screen
            // leaves composition.
            TextButton(
                onClick = {
                    isSaving.value = true
                    scope.launch {
                        saveToLibraryAndGallery(viewModel, parsedUri, context, isSaving)
                    }
                },
                enabled = !isSaving.value,
            ) {
                Text(text = stringResource(R.string.save), color = Color.White)
            }
        }
    }
}
