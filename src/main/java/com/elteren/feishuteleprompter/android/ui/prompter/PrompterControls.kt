/*
 * Builds the prompter's Compose controls: the bottom control bar, the settings panel with slider
 * cards and chips, the shooting chrome with icon capsules, the record capsule and the quality
 * button, and the camera preview layer. Each internal entry point takes an explicit Composer and
 * runs a private @Composable body through callComposable. Inside those bodies, nested controls go
 * the other way: a *Piece is built with zeroed flag words and handed to CompiledPiece, which
 * supplies the current composer. Settings-panel changes leave as Float values, including
 * PanelToggle ids and background colour indexes.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.camera.view.PreviewView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Flip
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import com.elteren.feishuteleprompter.android.camera.CameraCaptureSettings
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset
import com.elteren.feishuteleprompter.android.camera.RecordingState
import kotlin.math.roundToInt

// The compiled-form pieces (the *Piece classes) call the functions below with explicit Composer
// arguments. Each one reaches its composable body through a @Composable lambda invoked with that
// composer; the `changed`/force words are not needed by the bodies.
private val composableBridge: @Composable (@Composable () -> Unit) -> Unit = { content -> content() }

/**
 * The cast succeeds only if the bridge value is a ComposableLambda, and throws ClassCastException
 * otherwise. invoke(content, composer, 0) then runs content in that composer's composition with no
 * change bits set.
 */
private fun callComposable(composer: Composer, content: @Composable () -> Unit) {
    (composableBridge as ComposableLambda).invoke(content, composer, 0)
}

/** Calls a compiled-form piece from a composable. */
@Composable
internal fun CompiledPiece(piece: Function2<Composer, Int, Unit>) {
    // Passes the composition's current composer and a force word of 0, so the piece and its body
    // join the caller's composition at this point.
    piece.invoke(androidx.compose.runtime.currentComposer, 0)
}

/** Toggle ids that the settings panel sends through onPanelToggle. */
internal object PanelToggle {
    /**
     * The ids are Floats because onPanelToggle has the same (Float) -> Unit shape as the slider
     * callbacks. The receiver tells the switches apart only by these values, so the ids have to
     * stay distinct.
     */
    const val MIRROR = 0f
    const val EYE_GUIDE = 1f
    const val PRONUNCIATION = 2f
    const val LOOP = 3f
}

/**
 * A text colour chip sends this key string itself and is shown selected when settings.textColorKey
 * equals it.
 */
internal val TextColorKeys = listOf("white", "yellow", "green", "red", "black")
/**
 * A background chip sends only its position in this list as a Float; for example, navy goes out as
 * 2f. Reordering or inserting entries changes which key a number stands for.
 */
internal val BackgroundColorKeys = listOf("black", "gray", "navy", "white")

// ---- PrompterControlBar ----------------------------------------------------------------------

internal fun PrompterControlBar(
    state: PrompterUiState,
    onSettings: () -> Unit,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onToggleRecording: () -> Unit,
    onConfigureCameraQuality: () -> Unit,
    onToggleShooting: () -> Unit,
    onToggleMirror: () -> Unit,
    changed: Int,
    composer: Composer,
    force: Int,
) = callComposable(composer) {
    // The changed and force words stop here; the body gets only the state and the callbacks.
    PrompterControlBarContent(state, onSettings, onStart, onStop, onToggleRecording, onConfigureCameraQuality, onToggleShooting, onToggleMirror)
}

@Composable
private fun PrompterControlBarContent(
    state: PrompterUiState,
    onSettings: () -> Unit,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onToggleRecording: () -> Unit,
    onConfigureCameraQuality: () -> Unit,
    onToggleShooting: () -> Unit,
    onToggleMirror: () -> Unit,
) {
    // Only the Recording state counts here. Paused and every other state show the record icon and
    // label on the last button.
    val recording = state.recordingState is RecordingState.Recording
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xCC111111))
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The buttons are laid out left to right in this order and spread evenly. Only the mirror
        // and record buttons can show the active tint.
        ControlButton(Icons.Filled.Settings, "设置", onClick = onSettings)
        ControlButton(Icons.Filled.Flip, "镜像", active = state.settings.mirrored, onClick = onToggleMirror)
        ControlButton(Icons.Filled.PlayArrow, "开始", onClick = onStart)
        ControlButton(Icons.Filled.Stop, "停止", onClick = onStop)
        ControlButton(Icons.Filled.Videocam, "拍摄", onClick = onToggleShooting)
        ControlButton(Icons.Filled.HighQuality, "画质", onClick = onConfigureCameraQuality)
        ControlButton(
            if (recording) Icons.Filled.Pause else Icons.Filled.FiberManualRecord,
            if (recording) "暂停录制" else "录制",
            active = recording,
            onClick = onToggleRecording,
        )
    }
}

@Composable
private fun ControlButton(icon: ImageVector, label: String, active: Boolean = false, onClick: () -> Unit) {
    // Padding comes after the clickable, so the tap target covers the icon, the label and the 4.dp
    // margin.
    Column(
        modifier = Modifier
            .combinedClickable(onClick = onClick)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label also serves as the icon's spoken description.
        Icon(icon, contentDescription = label, tint = if (active) Color(0xFF7EA6FF) else Color.White)
        Text(label, color = Color.White, fontSize = 11.sp)
    }
}

// ---- SliderCard ------------------------------------------------------------------------------

internal fun SliderCard(
    title: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    description: String,
    steps: Int,
    onValueChange: (Float) -> Unit,
    changed: Int,
    default: Int,
    composer: Composer,
    force: Int,
) = callComposable(composer) {
    SliderCardContent(title, value, valueRange, description, steps, onValueChange)
}

/** The value is shown while dragging and handed on once, when the drag ends. */
@Composable
private fun SliderCardContent(
    title: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    description: String,
    steps: Int,
    onValueChange: (Float) -> Unit,
) {
    // Keyed on value: when the caller passes a different value, the local copy is rebuilt from it.
    // Otherwise a drag keeps its own position across recompositions.
    var current by remember(value) { mutableFloatStateOf(value) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(Color(0x22FFFFFF), RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(title, color = Color.White, fontWeight = FontWeight.SemiBold)
            Text(description, color = Color(0xFFB0B0B0))
        }
        // steps counts the stops between the two ends: 0 is continuous, and 8 over 0..9 gives
        // whole numbers 0 to 9. The test tag includes the title, so titles have to differ for a
        // test to find each slider.
        Slider(
            value = current,
            onValueChange = { current = it },
            onValueChangeFinished = { onValueChange(current) },
            valueRange = valueRange,
            steps = steps,
            modifier = Modifier.testTag("slider:$title"),
        )
    }
}

// ---- StageGestureActionCapsule ---------------------------------------------------------------

internal fun StageGestureActionCapsule(
    isActive: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onDoubleClick: () -> Unit,
    modifier: Modifier,
    contentModifier: Modifier,
    iconModifier: Modifier,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) = callComposable(composer) {
    StageGestureActionCapsuleContent(isActive, isEnabled, onClick, onLongClick, onDoubleClick, modifier, contentModifier, iconModifier)
}

/** The record capsule: tap starts or pauses, double tap finishes, long press deletes the last segment. */
@Composable
private fun StageGestureActionCapsuleContent(
    isActive: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onDoubleClick: () -> Unit,
    modifier: Modifier,
    contentModifier: Modifier,
    iconModifier: Modifier,
) {
    // enabled = isEnabled turns off tap, long press and double tap together. Because onDoubleClick
    // is set, combinedClickable waits out the double-tap timeout before it reports a single tap.
    Box(
        modifier = modifier
            .size(64.dp)
            .border(3.dp, Color.White, CircleShape)
            .combinedClickable(
                enabled = isEnabled,
                onClick = onClick,
                onLongClick = onLongClick,
                onDoubleClick = onDoubleClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // When active, the inner mark becomes a 28.dp rounded square; when inactive, a 48.dp
        // circle. The red fill turns grey when disabled.
        Box(
            modifier = contentModifier
                .size(if (isActive) 28.dp else 48.dp)
                .background(
                    if (isEnabled) Color(0xFFFF3B30) else Color(0xFF7A7A7A),
                    if (isActive) RoundedCornerShape(6.dp) else CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The icon and its spoken label follow isActive only, not isEnabled.
            Icon(
                if (isActive) Icons.Filled.Pause else Icons.Filled.FiberManualRecord,
                contentDescription = if (isActive) "暂停录制" else "录制",
                tint = Color.White,
                modifier = iconModifier.size(18.dp),
            )
        }
    }
}

// ---- CameraPreviewLayer ----------------------------------------------------------------------

internal fun CameraPreviewLayer(
    isPermissionGranted: Boolean,
    isRecording: Boolean,
    isPreviewing: Boolean,
    captureSettings: CameraCaptureSettings,
    model: PrompterViewModel,
    lifecycleOwner: LifecycleOwner,
    changed: Int,
    composer: Composer,
    force: Int,
) = callComposable(composer) {
    CameraPreviewLayerContent(isPermissionGranted, isRecording, isPreviewing, captureSettings, model, lifecycleOwner)
}

/** The front camera's preview behind the stage, bound through the recording manager. */
@Composable
private fun CameraPreviewLayerContent(
    isPermissionGranted: Boolean,
    isRecording: Boolean,
    isPreviewing: Boolean,
    captureSettings: CameraCaptureSettings,
    model: PrompterViewModel,
    lifecycleOwner: LifecycleOwner,
) {
    // The black background fills the layer in every branch.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        // Without permission only the message shows and no camera is bound. With permission but
        // isPreviewing false, the layer stays black.
        if (!isPermissionGranted) {
            Text("需要相机和麦克风权限", color = Color.White)
        } else if (isPreviewing) {
            val context = androidx.compose.ui.platform.LocalContext.current
            // Remembered, so the same PreviewView and its surface provider survive recompositions;
            // the factory returns this instance rather than making a new one. FILL_CENTER crops
            // the frame to fill the layer.
            val previewView = remember { PreviewView(context).apply { scaleType = PreviewView.ScaleType.FILL_CENTER } }
            AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize().testTag("cameraPreview"))
            // Settings are not rebound while a segment is being recorded.
            DisposableEffect(lifecycleOwner, captureSettings, isRecording) {
                if (!isRecording) {
                    model.cameraRecordingManager.bindCamera(lifecycleOwner, previewView.surfaceProvider, captureSettings)
                }
                onDispose { }
            }
        }
    }
}

// ---- PrompterSettingsPanel -------------------------------------------------------------------

internal fun PrompterSettingsPanel(
    state: PrompterUiState,
    onClose: () -> Unit,
    onLineHeightChange: (Float) -> Unit,
    onPanelRotationChange: (Float) -> Unit,
    onSpeedChange: (Float) -> Unit,
    onCountdownChange: (Float) -> Unit,
    onPanelToggle: (Float) -> Unit,
    onBackgroundColorChange: (Float) -> Unit,
    onUpdateFontSizePreference: (Float) -> Unit,
    onUpdateStageVisualFocusY: (Float) -> Unit,
    onToggleAiFollow: () -> Unit,
    onReset: () -> Unit,
    onStart: () -> Unit,
    onTextColorChange: (String) -> Unit,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) = callComposable(composer) {
    PrompterSettingsPanelContent(
        state, onClose, onLineHeightChange, onPanelRotationChange, onSpeedChange, onCountdownChange,
        onPanelToggle, onBackgroundColorChange, onUpdateFontSizePreference,
        onUpdateStageVisualFocusY, onToggleAiFollow, onReset, onStart, onTextColorChange,
    )
}

/**
 * Sliders: line height (onLineHeightChange), panel rotation (onPanelRotationChange), speed
 * (onSpeedChange), countdown (onCountdownChange), font size, eye guide position. Switches send a
 * PanelToggle id through onPanelToggle; the background colour its index in
 * BackgroundColorKeys through onBackgroundColorChange; the text colour its key through
 * onTextColorChange. The panel turns with the stored panel rotation.
 */
@Composable
private fun PrompterSettingsPanelContent(
    state: PrompterUiState,
    onClose: () -> Unit,
    onLineHeightChange: (Float) -> Unit,
    onPanelRotationChange: (Float) -> Unit,
    onSpeedChange: (Float) -> Unit,
    onCountdownChange: (Float) -> Unit,
    onPanelToggle: (Float) -> Unit,
    onBackgroundColorChange: (Float) -> Unit,
    onUpdateFontSizePreference: (Float) -> Unit,
    onUpdateStageVisualFocusY: (Float) -> Unit,
    onToggleAiFollow: () -> Unit,
    onReset: () -> Unit,
    onStart: () -> Unit,
    onTextColorChange: (String) -> Unit,
) {
    val settings = state.settings
    // Each slider row goes through SliderCardPiece and CompiledPiece with both flag words set to
    // 0.
    val slider = @Composable { title: String, value: Float, range: ClosedFloatingPointRange<Float>, description: String, steps: Int, onChange: (Float) -> Unit ->
        CompiledPiece(SliderCardPiece(title, value, range, description, steps, onChange, 0, 0))
    }
    // rotate changes only drawing, around the panel's centre. Layout still measures and places the
    // panel unrotated, so a turned panel can overlap the content around it.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .rotate(settings.panelRotationDegrees.toFloat())
            .padding(12.dp)
            .testTag("settingsPanel"),
        color = Color(0xF01C1C1E),
        shape = RoundedCornerShape(20.dp),
    ) {
        // Scrolls so every row stays reachable when the panel is taller than the space it is
        // given.
        Column(modifier = Modifier.padding(12.dp).verticalScroll(rememberScrollState())) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("提词设置", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = onClose) {
                    Icon(Icons.Filled.Close, contentDescription = "关闭设置", tint = Color.White)
                }
            }
            // Font size is continuous over 16..72, so a value such as 33.7 can be reported; the
            // description rounds it and shows 34sp.
            slider("字号", settings.fontSize.toFloat(), 16f..72f, "${settings.fontSize.roundToInt()}sp", 0, onUpdateFontSizePreference)
            // %.2f shows two decimal places, so 1.5 appears as 1.50.
            slider("行高", settings.lineHeight.toFloat(), 1f..2f, "%.2f".format(settings.lineHeight), 0, onLineHeightChange)
            slider("语速", settings.speed.toFloat(), 60f..600f, "${settings.speed.roundToInt()}字/分", 0, onSpeedChange)
            // The 10..90 range matches the limits the stage's eye-guide buttons clamp to.
            slider("眼神线位置", settings.eyeGuideY.toFloat(), 10f..90f, "${settings.eyeGuideY.roundToInt()}%", 0, onUpdateStageVisualFocusY)
            // Eight steps over 0..9 give ten stops, one per whole second.
            slider("倒计时", settings.countdownSeconds.toFloat(), 0f..9f, "${settings.countdownSeconds}秒", 8, onCountdownChange)
            // One step over -90..90 leaves three stops: -90, 0 and 90 degrees.
            slider("面板旋转", settings.panelRotationDegrees.toFloat(), -90f..90f, "${settings.panelRotationDegrees}°", 1, onPanelRotationChange)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A chip shows the stored flag and sends its fixed id. It changes no setting
                // itself and shows a new selection only after the state changes.
                PanelChip("镜像", settings.mirrored) { onPanelToggle(PanelToggle.MIRROR) }
                PanelChip("眼神线", settings.eyeGuideEnabled) { onPanelToggle(PanelToggle.EYE_GUIDE) }
                PanelChip("英文音标", settings.showPronunciation) { onPanelToggle(PanelToggle.PRONUNCIATION) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                PanelChip("循环", settings.loopEnabled) { onPanelToggle(PanelToggle.LOOP) }
            }
            Text("文字颜色", color = Color.White, modifier = Modifier.padding(top = 8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Selected when the stored key equals the chip's key, so one chip lights for a
                // listed key and none for an unlisted one.
                TextColorKeys.forEach { key -> PanelChip("文字:$key", settings.textColorKey == key) { onTextColorChange(key) } }
            }
            Text("背景颜色", color = Color.White, modifier = Modifier.padding(top = 8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // forEachIndexed supplies the position that goes out as a Float, while selection
                // compares keys, not indexes.
                BackgroundColorKeys.forEachIndexed { index, key ->
                    PanelChip("背景:$key", settings.backgroundColorKey == key) { onBackgroundColorChange(index.toFloat()) }
                }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                TextButton(onClick = onReset) { Text("回到开头") }
                // The label follows state.isListening; the one callback serves both starting and
                // stopping.
                TextButton(onClick = onToggleAiFollow) { Text(if (state.isListening) "停止跟读" else "AI 跟读") }
                TextButton(onClick = onStart) { Text("匀速开始") }
            }
        }
    }
}

@Composable
private fun PanelChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

// ---- StageRehearsalChrome --------------------------------------------------------------------

internal fun StageRehearsalChrome(
    state: PrompterUiState,
    isRecording: Boolean,
    isPreviewing: Boolean,
    isLinearActive: Boolean,
    isMirrored: Boolean,
    onUpdateFontSizePreference: (Float) -> Unit,
    onUpdateStageVisualFocusY: (Float) -> Unit,
    onToggleMirror: () -> Unit,
    onEnterShooting: () -> Unit,
    onConfigureCameraQuality: () -> Unit,
    onToggleAiFollow: () -> Unit,
    onStartOrStopRecording: () -> Unit,
    onRequestStopRecording: () -> Unit,
    onStopPreview: () -> Unit,
    onPlayPause: () -> Unit,
    onDeleteLastSegment: () -> Unit,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) = callComposable(composer) {
    StageRehearsalChromeContent(
        state, isRecording, isPreviewing, isLinearActive, isMirrored, onUpdateFontSizePreference,
        onUpdateStageVisualFocusY, onToggleMirror, onEnterShooting, onConfigureCameraQuality, onToggleAiFollow,
        onStartOrStopRecording, onRequestStopRecording, onStopPreview, onPlayPause, onDeleteLastSegment, modifier,
    )
}

/**
 * The shooting controls over the camera preview: side capsules (mirror, leave the camera, quality,
 * AI follow, constant-speed play/pause, font size steps) and the record capsule with finish and
 * delete-last-segment beside it. onDeleteLastSegment deletes the last segment; onStopPreview
 * leaves shooting.
 */
@Composable
private fun StageRehearsalChromeContent(
    state: PrompterUiState,
    isRecording: Boolean,
    isPreviewing: Boolean,
    isLinearActive: Boolean,
    isMirrored: Boolean,
    onUpdateFontSizePreference: (Float) -> Unit,
    onUpdateStageVisualFocusY: (Float) -> Unit,
    onToggleMirror: () -> Unit,
    onEnterShooting: () -> Unit,
    onConfigureCameraQuality: () -> Unit,
    onToggleAiFollow: () -> Unit,
    onStartOrStopRecording: () -> Unit,
    onRequestStopRecording: () -> Unit,
    onStopPreview: () -> Unit,
    onPlayPause: () -> Unit,
    onDeleteLastSegment: () -> Unit,
    modifier: Modifier,
) {
    // Paused is the only state that enables the delete button. Preparing, Finishing and Exporting
    // count as busy and disable the record capsule.
    val recordingState = state.recordingState
    val paused = recordingState is RecordingState.Paused
    val busy = recordingState is RecordingState.Preparing || recordingState is RecordingState.Finishing ||
        recordingState is RecordingState.Exporting
    // Every side capsule uses icon size 22, no badge, no focus ring and the ExpandVertical glyph;
    // only the icon, the flags and the action vary.
    val capsule = @Composable { icon: ImageVector, active: Boolean, enabled: Boolean, onClick: () -> Unit ->
        CompiledPiece(IconCapsulePiece(icon, null, enabled, 22f, active, false, StageCustomGlyph.ExpandVertical, Modifier, onClick, 0, 0))
    }
    Column(modifier = modifier.fillMaxWidth().padding(12.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Leaving the camera and entering shooting are both disabled while recording. Mirror
            // is always enabled and shows isMirrored as active.
            capsule(Icons.Filled.VideocamOff, false, !isRecording, onStopPreview)
            capsule(Icons.Filled.Flip, isMirrored, true, onToggleMirror)
            // The quality button gets the applied preset and uses isCameraBound as its readiness
            // flag.
            CompiledPiece(
                StageResolutionButtonPiece(
                    state.cameraCapabilityStatus.appliedPreset, isRecording, isPreviewing, isLinearActive,
                    state.cameraCapabilityStatus.isCameraBound, onConfigureCameraQuality, Modifier, 0, 0,
                ),
            )
            capsule(Icons.Filled.Mic, state.isListening, true, onToggleAiFollow)
            capsule(if (isLinearActive) Icons.Filled.Pause else Icons.Filled.PlayArrow, isLinearActive, true, onPlayPause)
            capsule(Icons.Filled.Videocam, false, !isRecording, onEnterShooting)
        }
        // The status message always shows; the error line appears below it only in the Error
        // state.
        Text(
            state.cameraCapabilityStatus.message,
            color = Color.White,
            fontSize = 12.sp,
            modifier = Modifier.padding(vertical = 4.dp),
        )
        if (recordingState is RecordingState.Error) {
            Text(recordingState.message, color = Color(0xFFFF6B6B), fontSize = 12.sp)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onDeleteLastSegment, enabled = paused) { Text("删除上一段", color = Color.White) }
            // The record capsule maps tap to onStartOrStopRecording, long press to
            // onDeleteLastSegment and double tap to onRequestStopRecording. It is active while
            // isRecording is true and enabled whenever the state is not busy.
            CompiledPiece(
                StageGestureActionCapsulePiece(
                    isRecording, !busy, onStartOrStopRecording, onDeleteLastSegment, onRequestStopRecording,
                    Modifier.testTag("recordCapsule"), Modifier, Modifier, 0, 0,
                ),
            )
            // Finish is enabled while recording or paused.
            TextButton(onClick = onRequestStopRecording, enabled = isRecording || paused) { Text("完成", color = Color.White) }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            // Each font button sends the current size plus or minus 2; for example, 30 becomes 28
            // or 32.
            TextButton(onClick = { onUpdateFontSizePreference((state.settings.fontSize - 2).toFloat()) }) { Text("A-", color = Color.White) }
            TextButton(onClick = { onUpdateFontSizePreference((state.settings.fontSize + 2).toFloat()) }) { Text("A+", color = Color.White) }
            // The eye guide moves in steps of 5 and is clamped to 10..90: 12 becomes 10 rather
            // than 7, and 88 becomes 90 rather than 93.
            TextButton(onClick = { onUpdateStageVisualFocusY((state.settings.eyeGuideY - 5).toFloat().coerceAtLeast(10f)) }) { Text("眼神线↑", color = Color.White) }
            TextButton(onClick = { onUpdateStageVisualFocusY((state.settings.eyeGuideY + 5).toFloat().coerceAtMost(90f)) }) { Text("眼神线↓", color = Color.White) }
        }
    }
}

// ---- StageResolutionButton -------------------------------------------------------------------

internal fun StageResolutionButton(
    preset: CameraQualityPreset,
    isRecording: Boolean,
    isPreviewing: Boolean,
    isLinearActive: Boolean,
    isReady: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) = callComposable(composer) {
    StageResolutionButtonContent(preset, isRecording, isPreviewing, isLinearActive, isReady, onClick, modifier)
}

/** Shows the applied preset; the choice is locked while recording or scrolling, or before the camera is bound. */
@Composable
private fun StageResolutionButtonContent(
    preset: CameraQualityPreset,
    isRecording: Boolean,
    isPreviewing: Boolean,
    isLinearActive: Boolean,
    isReady: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // All four conditions must hold. For example, a bound, previewing, idle camera is still locked
    // while isLinearActive is true.
    val enabled = isReady && isPreviewing && !isRecording && !isLinearActive
    TextButton(onClick = onClick, enabled = enabled, modifier = modifier.testTag("resolutionButton")) {
        // The preset title turns grey when the button is locked.
        Text(preset.title, color = if (enabled) Color.White else Color(0xFF9A9A9A), fontWeight = FontWeight.Bold)
    }
}

// ---- IconCapsule -----------------------------------------------------------------------------

internal fun IconCapsule(
    imageVector: ImageVector,
    previewIndex: Int?,
    isEnabled: Boolean,
    iconSize: Float,
    isActive: Boolean,
    focused: Boolean,
    glyph: StageCustomGlyph,
    modifier: Modifier,
    onClick: () -> Unit,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) = callComposable(composer) {
    IconCapsuleContent(imageVector, previewIndex, isEnabled, iconSize, isActive, focused, modifier, onClick)
}

/** A round icon button; previewIndex, when given, is shown as a small badge. */
@Composable
private fun IconCapsuleContent(
    imageVector: ImageVector,
    previewIndex: Int?,
    isEnabled: Boolean,
    iconSize: Float,
    isActive: Boolean,
    focused: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The circle is iconSize plus 22 dp across, so 22 gives 44.dp. The white ring is added only
    // when focused, and a disabled capsule ignores taps.
    Box(
        modifier = modifier
            .size((iconSize + 22f).dp)
            .background(if (isActive) Color(0xFF7EA6FF) else Color(0x66000000), CircleShape)
            .then(if (focused) Modifier.border(2.dp, Color.White, CircleShape) else Modifier)
            .combinedClickable(enabled = isEnabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The null description leaves the capsule without a spoken label. The icon greys when
        // disabled.
        Icon(
            imageVector,
            contentDescription = null,
            tint = if (isEnabled) Color.White else Color(0xFF8A8A8A),
            modifier = Modifier.size(iconSize.dp),
        )
        // Any non-null index, including 0, shows the badge in the bottom-end corner.
        if (previewIndex != null) {
            Text("$previewIndex", color = Color.White, fontSize = 9.sp, modifier = Modifier.align(Alignment.BottomEnd))
        }
    }
}
