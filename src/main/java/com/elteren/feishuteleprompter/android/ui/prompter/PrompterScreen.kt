/*
 * Builds the prompter screen around PrompterViewModel. The view model's uiState flow drives the
 * stage, the top bar, the control or shooting bars, the settings panel and the quality dialog, and
 * user actions go back as view model calls. Remembered local state holds what the view model does
 * not: which panels are open, shooting mode, the countdown job, the stage's position and size
 * ratios, and the eye-guide drag value. Constant-speed scrolling needs two steps in order:
 * startLinear sets the scroll mode and counts down, and only after that does it turn on
 * linearActive, which the stage reads. Effects tie the window bar colours, keep-screen-on, voice
 * commands and recording cleanup to the screen's time in composition.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset
import com.elteren.feishuteleprompter.android.camera.RecordingState
import com.elteren.feishuteleprompter.android.domain.follow.ScrollMode
import com.elteren.feishuteleprompter.android.floating.FloatingTeleprompterService
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Shooting needs both camera and microphone access, and enterShooting requests this whole array in
 * one go.
 */
private val ShootingPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

/**
 * Returns true only when every permission in ShootingPermissions is granted. A single denial
 * counts as no permission.
 */
private fun hasShootingPermissions(context: Context): Boolean = ShootingPermissions.all { permission ->
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Follows the chain of ContextWrapper base contexts until it reaches an Activity, because the
 * Compose context is often a wrapper and a top-level check alone would miss the activity. It
 * returns null when the chain ends at a context that is neither an Activity nor a wrapper. Being
 * tailrec, it runs as a loop and does not grow the stack.
 */
internal tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * The prompter for the document of PrompterRoute: the stage with the reader and eye guide, the
 * settings panel, constant-speed scrolling after the countdown, AI follow, and shooting with the
 * front camera, whose finished recording opens the preview.
 */
@Composable
fun PrompterScreen(
    onClose: () -> Unit,
    onEdit: (String) -> Unit,
    onPreview: (Uri, String) -> Unit,
) {
    // The view model is scoped to the nearest ViewModelStoreOwner, so it survives recomposition,
    // unlike the remembered values below.
    val viewModel = hiltViewModel<PrompterViewModel>()
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val view = LocalView.current
    val density = LocalDensity.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    var showSettings by remember { mutableStateOf(false) }
    var showQuality by remember { mutableStateOf(false) }
    var shooting by remember { mutableStateOf(false) }
    // This is a State object rather than a delegated var so it can be handed to
    // startPromptingAndRecord and to the resume callback, which set it from outside this
    // function's local scope.
    val linearActive = remember { mutableStateOf(false) }
    var countdown by remember { mutableStateOf<Int?>(null) }
    // The job is kept so that a stop or a new start can cancel a countdown in progress. Without
    // it, two countdowns could run at once and each would switch scrolling on.
    var countdownJob by remember { mutableStateOf<Job?>(null) }
    // returnToStart increments this counter, and the stage receives it as readerResetToken. Each
    // press therefore produces a new value, even when the reset progress equals the old progress.
    var readerResetToken by remember { mutableIntStateOf(0) }
    // Starts from the current grant status. The permission request's callback updates it later.
    var permissionGranted by remember { mutableStateOf(hasShootingPermissions(context)) }
    // Handed to RecordingDisposableEffect together with the latest recording result. It is set to
    // true only in finishRecording's callback, just before onPreview runs.
    val preserveRecordingForPreview = remember { mutableStateOf(false) }
    // rememberUpdatedState keeps a single State whose value is refreshed on every recomposition. A
    // reader at dispose time therefore sees the newest recording result, not the one from the
    // first composition.
    val latestRecordingResult = rememberUpdatedState(uiState.recordingResult)
    // Gives the stage a stable holder whose lambda always calls the current view model's
    // updateEyeGuideY.
    val latestEyeGuideYChange = rememberUpdatedState<(Float) -> Unit> { value -> viewModel.updateEyeGuideY(value) }
    // A local copy of the eye-guide position that can change while a drag is in progress. It
    // starts from the saved setting.
    val guideYPercent = remember { mutableStateOf(uiState.settings.eyeGuideY.toFloat()) }
    val guideDragActive = remember { mutableStateOf(false) }
    // Stage placement is stored as fractions. The centre ratios scale the free space around the
    // stage: x starts at 0.5 (centred) and y at 0 (top). The size ratios interpolate between the
    // minimum and maximum size, where 1 is the largest.
    val stageCenterXRatio = remember { mutableStateOf(.5f) }
    val stageCenterYRatio = remember { mutableStateOf(0f) }
    val stageWidthRatio = remember { mutableStateOf(1f) }
    val stageHeightRatio = remember { mutableStateOf(1f) }
    val debugOptions = remember { ShootingDebugOptions() }

    // Each change to the saved eyeGuideY updates the local value, except while a drag is active.
    // This keeps a setting update that arrives mid-drag from moving the guide out from under the
    // finger.
    LaunchedEffect(uiState.settings.eyeGuideY) {
        if (!guideDragActive.value) guideYPercent.value = uiState.settings.eyeGuideY.toFloat()
    }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        // The callback ignores the result map and reads the grant status again, so permissions
        // that were already granted before the request also count.
        permissionGranted = hasShootingPermissions(context)
    }

    // Dark system bars while the prompter is shown; PrompterSystemBarsDisposable restores them.
    val window = context.findActivity()?.window
    // Keyed on the window, so a different activity window gets the same treatment when it appears.
    DisposableEffect(window) {
        window?.let { current ->
            current.statusBarColor = android.graphics.Color.BLACK
            current.navigationBarColor = android.graphics.Color.BLACK
            WindowInsetsControllerCompat(current, current.decorView).apply {
                // Setting both appearance flags to false asks for light bar icons, which stay
                // readable on the black bars set above.
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }
        }
        // The effect block must end with its disposal result, and PrompterSystemBarsDisposable
        // provides it.
        PrompterSystemBarsDisposable(window)
    }
    DisposableEffect(view) {
        // The screen stays on for as long as the prompter is in composition, so screen timeout
        // does not interrupt reading. The flag is cleared when the effect is disposed.
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }
    // Voice commands heard from now on; a page is the script lines one screen holds.
    val pageLines = rememberUpdatedState(
        (LocalConfiguration.current.screenHeightDp / (uiState.settings.fontSize * uiState.settings.lineHeight)).toInt().coerceAtLeast(1),
    )
    // pageLines is the screen height in dp divided by font size times line height, truncated and
    // kept at least 1. For example, 800 / (32 × 1.5) = 16.67 gives 16. The effect is keyed only on
    // the view model, but it reads pageLines.value on each command, so it follows later font and
    // spacing changes.
    LaunchedEffect(viewModel) {
        viewModel.speechTrackingService.lastCommand.drop(1).collect { viewModel.handleVoiceCommand(it, pageLines.value) }
    }
    DisposableEffect(viewModel) {
        // Keyed on the view model only, so this effect is disposed when the screen leaves
        // composition. It receives State holders rather than plain values, so it can read their
        // current contents at that moment.
        RecordingDisposableEffect(viewModel, preserveRecordingForPreview, latestRecordingResult)
    }

    val recordingState = uiState.recordingState
    // Only the Recording state counts here. Paused and every other state are treated as not
    // recording.
    val isRecording = recordingState is RecordingState.Recording

    // Cancels any pending countdown, clears the overlay and ends constant-speed scrolling. It
    // leaves the view model's scroll mode as startLinear set it.
    fun stopLinear() {
        countdownJob?.cancel()
        countdownJob = null
        countdown = null
        linearActive.value = false
    }

    // The countdown runs first; constant-speed scrolling starts when it reaches zero.
    fun startLinear() {
        // A second start restarts the countdown from the top instead of running two countdowns
        // side by side.
        countdownJob?.cancel()
        viewModel.setScrollMode(ScrollMode.CONSTANT_SPEED)
        countdownJob = scope.launch {
            // countdownSeconds is read once, when the coroutine starts. With 3, the overlay shows
            // 3, 2 and 1 for about a second each, then clears, and scrolling begins. With 0 or
            // less, the range is empty and scrolling starts at once.
            for (second in uiState.settings.countdownSeconds downTo 1) {
                countdown = second
                delay(1000L)
            }
            countdown = null
            linearActive.value = true
        }
    }

    fun toggleAiFollow() {
        // Any countdown or constant-speed scroll is stopped before the view model toggles AI
        // follow, so the two modes never drive the reader together.
        stopLinear()
        viewModel.toggleAiFollow()
    }

    fun returnToStart() {
        viewModel.resetPromptProgressToStart()
        readerResetToken += 1
    }

    fun enterShooting() {
        // Shooting mode is entered even while permission is still missing. The camera layer
        // receives permissionGranted, and the request's callback updates it afterwards.
        if (!hasShootingPermissions(context)) permissionLauncher.launch(ShootingPermissions)
        shooting = true
        viewModel.prepareShootingRecognition()
    }

    fun leaveShooting() {
        // Leaving shooting also stops scrolling and asks the view model to reset shooting progress
        // to the start.
        stopLinear()
        shooting = false
        viewModel.resetShootingProgressToStart()
    }

    // The action depends on the recording state. Recording pauses and halts scrolling at once.
    // Paused resumes, and scrolling comes back on only through the view model's callback. Taps in
    // Preparing, Finishing or Exporting are ignored. Any other state first enters shooting mode,
    // and a later tap while shooting starts prompting and recording in a coroutine.
    fun toggleRecording() {
        when (uiState.recordingState) {
            is RecordingState.Recording -> {
                linearActive.value = false
                viewModel.pauseShootingRecording()
            }
            is RecordingState.Paused -> viewModel.continueShootingRecording { linearActive.value = true }
            RecordingState.Preparing, RecordingState.Finishing, is RecordingState.Exporting -> Unit
            else -> if (!shooting) {
                enterShooting()
            } else {
                scope.launch { startPromptingAndRecord(viewModel, linearActive) }
            }
        }
    }

    fun finishRecording() {
        // Scrolling stops before the recording finishes. The preview title is read from
        // viewModel.uiState.value inside the callback, not from the composed uiState, so it
        // reflects the camera status when the file is ready.
        stopLinear()
        viewModel.finishShootingRecording { uri ->
            preserveRecordingForPreview.value = true
            onPreview(uri, viewModel.uiState.value.cameraCapabilityStatus.previewModeTitle())
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .testTag("prompterScreen"),
    ) {
        // The camera layer comes first in the Box, so it sits beneath the stage and the bars.
        if (shooting) {
            CompiledPiece(
                CameraPreviewLayerPiece(
                    permissionGranted, isRecording, shooting, uiState.cameraCaptureSettings, viewModel, lifecycleOwner, 0,
                ),
            )
        }
        Column(modifier = Modifier.fillMaxSize()) {
            // onEdit does nothing while no document is loaded, because the id lookup yields null.
            PrompterTopBar(
                state = uiState,
                onClose = onClose,
                onEdit = { uiState.document?.id?.let(onEdit) },
                onToggleAiFollow = ::toggleAiFollow,
            )
            BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Outside shooting the stage fills the area; over the camera it can be moved and
                // resized between the bounds below.
                val stageFull = !shooting
                // These bounds let the stage shrink to 40% of the width and 30% of the height
                // while shooting.
                val minStageWidth = maxWidth * 0.4f
                val maxStageWidth = maxWidth
                val minStageHeight = maxHeight * 0.3f
                val maxStageHeight = maxHeight
                // For example, while shooting with maxWidth 400 dp and stageWidthRatio 0.5, the
                // width is 160 + (400 − 160) × 0.5 = 280 dp. The free space is then 120 dp, and
                // stageCenterXRatio 0.5 puts the left edge at 60 dp, which centres the stage.
                val stageWidth = if (stageFull) maxWidth else minStageWidth + (maxStageWidth - minStageWidth) * stageWidthRatio.value
                val stageHeight = if (stageFull) maxHeight else minStageHeight + (maxStageHeight - minStageHeight) * stageHeightRatio.value
                val maxOffsetX = maxWidth - stageWidth
                val maxOffsetY = maxHeight - stageHeight
                Box(
                    modifier = Modifier
                        .offset(x = maxOffsetX * stageCenterXRatio.value, y = maxOffsetY * stageCenterYRatio.value)
                        .size(stageWidth, stageHeight)
                        .clip(RoundedCornerShape(if (stageFull) 0.dp else 16.dp)),
                ) {
                    // PrompterStageCardLambda returns a composable that is called at once by the
                    // trailing (). The State holders are passed as objects, so any writes the
                    // stage makes to them reach this layout on the next recomposition.
                    PrompterStageCardLambda(
                        uiState = uiState,
                        shooting = shooting,
                        debugOptions = debugOptions,
                        topScrimHeight = 40.dp,
                        toolbarReserve = 56.dp,
                        linearActive = linearActive.value,
                        readerResetToken = readerResetToken,
                        onManualProgressChange = { paragraph, charIndex -> viewModel.moveToLine(paragraph, charIndex) },
                        density = density,
                        latestEyeGuideYChange = latestEyeGuideYChange,
                        stageFull = stageFull,
                        onSettings = { showSettings = true },
                        onReturnProgress = ::returnToStart,
                        maxOffsetX = maxOffsetX,
                        maxOffsetY = maxOffsetY,
                        minStageWidth = minStageWidth,
                        maxStageWidth = maxStageWidth,
                        minStageHeight = minStageHeight,
                        maxStageHeight = maxStageHeight,
                        guideYPercent = guideYPercent,
                        guideDragActive = guideDragActive,
                        stageCenterXRatio = stageCenterXRatio,
                        stageCenterYRatio = stageCenterYRatio,
                        stageWidthRatio = stageWidthRatio,
                        stageHeightRatio = stageHeightRatio,
                    )()
                }
                // Loading takes priority over an error. With neither, no message box is drawn.
                val message = when {
                    uiState.isLoading -> "加载中…"
                    uiState.error != null -> uiState.error
                    else -> null
                }
                if (message != null) {
                    Text(
                        message,
                        color = Color.White,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .background(Color(0xAA000000), RoundedCornerShape(12.dp))
                            .padding(16.dp),
                    )
                }
                // Drawn after the stage within this Box, so the countdown number appears on top of
                // the text.
                countdown?.let { seconds ->
                    Text(
                        "$seconds",
                        color = Color.White,
                        fontSize = 96.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.Center).testTag("countdown"),
                    )
                }
            }
            // Shooting replaces the control bar with the rehearsal bar. Its scroll button toggles:
            // while scrolling or counting down it stops, and otherwise it starts a new countdown.
            if (shooting) {
                CompiledPiece(
                    StageRehearsalChromePiece(
                        uiState, isRecording, shooting, linearActive.value, uiState.settings.mirrored,
                        viewModel::updateFontSize, viewModel::updateEyeGuideY, viewModel::toggleMirrored,
                        ::enterShooting, { showQuality = true }, ::toggleAiFollow, ::toggleRecording,
                        ::finishRecording, ::leaveShooting,
                        { if (linearActive.value || countdown != null) stopLinear() else startLinear() },
                        viewModel::deleteLastShootingSegment, Modifier.background(Color(0x99000000)), 0, 0,
                    ),
                )
            } else {
                // Outside shooting, the plain control bar offers settings, start, stop, recording,
                // quality, entering shooting and mirroring.
                CompiledPiece(
                    PrompterControlBarPiece(
                        uiState, { showSettings = true }, ::startLinear, ::stopLinear, ::toggleRecording,
                        { showQuality = true }, { if (shooting) leaveShooting() else enterShooting() },
                        viewModel::toggleMirrored, 0,
                    ),
                )
            }
        }
        // The floating prompter takes over this document in its scroll mode.
        IconButton(
            onClick = {
                viewModel.setActiveMode(PrompterMode.FLOATING)
                FloatingTeleprompterService.start(context, uiState.document?.id, uiState.scrollMode)
            },
            enabled = uiState.document != null,
            modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 48.dp, end = 4.dp).testTag("floatingPrompter"),
        ) {
            Icon(Icons.Filled.PictureInPictureAlt, contentDescription = "悬浮提词", tint = Color.White)
        }
        // The settings panel sits on a dimmed full-screen layer, aligned to the bottom.
        if (showSettings) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0x66000000)),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // The panel reports slider values as Float. Rotation and countdown are rounded to
                // whole numbers. The background colour value is rounded to an index into
                // BackgroundColorKeys, so 1.6 picks entry 2.
                CompiledPiece(
                    PrompterSettingsPanelPiece(
                        uiState,
                        { showSettings = false },
                        viewModel::updateLineHeight,
                        { degrees -> viewModel.updatePanelRotationDegrees(degrees.roundToInt()) },
                        viewModel::updateSpeed,
                        { seconds -> viewModel.updateCountdownSeconds(seconds.roundToInt().toFloat()) },
                        { toggle ->
                            when (toggle) {
                                PanelToggle.MIRROR -> viewModel.toggleMirrored()
                                PanelToggle.EYE_GUIDE -> viewModel.toggleEyeGuide()
                                PanelToggle.PRONUNCIATION -> viewModel.togglePronunciation()
                                PanelToggle.LOOP -> viewModel.toggleLoopEnabled()
                            }
                        },
                        { index -> viewModel.updateBackgroundColor(BackgroundColorKeys[index.roundToInt()]) },
                        viewModel::updateFontSize,
                        viewModel::updateEyeGuideY,
                        ::toggleAiFollow,
                        ::returnToStart,
                        {
                            // Starting from the panel closes it first, so the countdown overlay is
                            // visible.
                            showSettings = false
                            startLinear()
                        },
                        viewModel::updateTextColor,
                        0,
                        0,
                    ),
                )
            }
        }
        // The quality dialog is drawn last, so it sits above everything else on the screen.
        if (showQuality) {
            CameraQualityDialog(
                state = uiState,
                onSelect = viewModel::updateCameraQualityPreset,
                onToggleStabilization = viewModel::toggleCameraVideoStabilization,
                onDismiss = { showQuality = false },
            )
        }
    }
}

/**
 * The top bar holds close, the document title with an optional status line, the AI-follow
 * microphone and edit. The microphone's icon, label and tint follow isListening, so they show the
 * actual listening state rather than the last tap.
 */
@Composable
private fun PrompterTopBar(
    state: PrompterUiState,
    onClose: () -> Unit,
    onEdit: () -> Unit,
    onToggleAiFollow: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xCC111111))
            .statusBarsPadding()
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        IconButton(onClick = onClose) {
            Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                state.document?.title.orEmpty(),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // An empty status leaves out the second line, so the title alone fills the column.
            if (state.status.isNotEmpty()) {
                Text(state.status, color = Color(0xFFB0B0B0), fontSize = 12.sp, maxLines = 1)
            }
        }
        IconButton(onClick = onToggleAiFollow, modifier = Modifier.testTag("aiFollow")) {
            Icon(
                if (state.isListening) Icons.Filled.Mic else Icons.Filled.MicOff,
                contentDescription = if (state.isListening) "停止 AI 跟读" else "AI 跟读",
                tint = if (state.isListening) Color(0xFF7EA6FF) else Color.White,
            )
        }
        // Edit stays disabled until a document is loaded.
        IconButton(onClick = onEdit, enabled = state.document != null) {
            Icon(Icons.Filled.Edit, contentDescription = "编辑", tint = Color.White)
        }
    }
}

/** Quality presets the camera supports, and the stabilisation switch where the camera has it. */
@Composable
private fun CameraQualityDialog(
    state: PrompterUiState,
    onSelect: (CameraQualityPreset) -> Unit,
    onToggleStabilization: () -> Unit,
    onDismiss: () -> Unit,
) {
    val status = state.cameraCapabilityStatus
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("完成") } },
        title = { Text("画质") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Every preset is listed, but only presets the camera status supports can be
                // tapped. The current preset stays marked even when it is unsupported.
                CameraQualityPreset.entries.forEach { preset ->
                    FilterChip(
                        selected = state.cameraCaptureSettings.preset == preset,
                        onClick = { onSelect(preset) },
                        enabled = status.isPresetSupported(preset),
                        label = { Text(preset.title) },
                    )
                }
                // The stabilisation chip shows the saved choice and is enabled only when the
                // camera reports support.
                FilterChip(
                    selected = state.cameraCaptureSettings.stabilizationEnabled,
                    onClick = onToggleStabilization,
                    enabled = status.videoStabilizationSupported,
                    label = { Text("防抖") },
                )
                // The capability message from the camera status appears below the choices.
                Text(status.message, fontSize = 12.sp)
            }
        },
    )
}
