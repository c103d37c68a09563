/*
 * Stacks the prompter stage card's layers inside a BoxWithConstraints scope: script reader, top
 * scrim, eye guide and toolbar, each shown only when its setting or debug option allows. The
 * guide's vertical position is kept as a percentage in guideYPercent and turned into a Dp offset,
 * which also sets the reader's top, so moving the guide moves where the reader starts. Drags on
 * the toolbar's handles update center and size ratios in 0..1, scaled by pixel ranges the caller
 * passes in. A new guide position is only passed to latestEyeGuideYChange when a drag ends.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Content of the stage card box: script reader, top scrim, draggable eye guide
// and the stage toolbar with its move / resize handles.
@Composable
internal fun StageCardContent(
    scope: BoxWithConstraintsScope,
    topScrimHeight: Dp,
    toolbarReserve: Dp,
    debugOptions: ShootingDebugOptions,
    uiState: PrompterUiState,
    linearActive: Boolean,
    readerResetToken: Int,
    onManualProgressChange: (Int, Int) -> Unit,
    shooting: Boolean,
    density: Density,
    latestEyeGuideYChange: State<(Float) -> Unit>,
    stageFull: Boolean,
    onSettings: () -> Unit,
    onReturnProgress: () -> Unit,
    maxOffsetX: Dp,
    maxOffsetY: Dp,
    minStageWidth: Dp,
    maxStageWidth: Dp,
    minStageHeight: Dp,
    maxStageHeight: Dp,
    guideYPercent: MutableState<Float>,
    guideDragActive: MutableState<Boolean>,
    stageCenterXRatio: MutableState<Float>,
    stageCenterYRatio: MutableState<Float>,
    stageWidthRatio: MutableState<Float>,
    stageHeightRatio: MutableState<Float>
) {
            val guideTop = topScrimHeight
            // The lower bound for the guide leaves room for the toolbar reserve and a second scrim
            // height, and maxDp is given guideTop as one argument.
            val guideBottom = maxDp(
                guideTop,
                scope.maxHeight - toolbarReserve - topScrimHeight
            )
            // Recomputed on every recomposition, so a guideYPercent change during a drag moves
            // both the guide and the reader's top offset.
            val currentGuideY =
                    guideYFromPercent(
                        guideYPercent.value,
                        scope.maxHeight,
                        guideTop,
                        guideBottom
                    )
            if (debugOptions.showReader) {
                // Drawn first so the scrim, guide and toolbar added after it paint on top; the
                // bottom padding and clip keep text out of the toolbar reserve.
                ScriptReader(
                    uiState = uiState,
                    linearActive = linearActive,
                    readerResetToken = readerResetToken,
                    readerTopOffset = currentGuideY,
                    readerBottomReserve = toolbarReserve,
                    onManualProgressChange = onManualProgressChange,
                    modifier =
                            Modifier.fillMaxSize()
                                    .padding(bottom = toolbarReserve)
                                    .clipToBounds()
                                    .then(
                                        if (debugOptions.showReaderBounds) {
                                            // Debug outline showing the reader's clipped bounds.
                                            Modifier.border(1.dp, Color(0xFFFFD54F))
                                        } else {
                                            Modifier
                                        }
                                    )
                )
            }
            // While shooting, the scrim only appears if the stage background debug option forces
            // it.
            if (!shooting || debugOptions.showStageBackground) {
                TopReadingScrim(
                    shooting = shooting,
                    modifier =
                            with(scope) { Modifier.align(Alignment.TopCenter) }
                                    .fillMaxWidth()
                                    .height(topScrimHeight)
                )
            }
            if (uiState.settings.eyeGuideEnabled && debugOptions.showGuide) {
                // The start lambda's last expression is the guide's current top in pixels,
                // returned as its result; guideDragActive stays true until the end callback.
                EyeGuideWithHandle(
                    guideTopOffset = currentGuideY,
                    onDragHandleStart = {
                        guideDragActive.value = true
                        density.run { currentGuideY.toPx() }
                    },
                    onDragHandleMove = { handleTopPx ->
                        val stageHeightPx =
                                density.run {
                                    // Clamped to at least 1px so the percentage divisions below
                                    // never divide by zero.
                                    scope.maxHeight.toPx().coerceAtLeast(1f)
                                }
                        val minGuidePercent =
                                (
                                        density.run { guideTop.toPx() } /
                                                stageHeightPx * 100f
                                    )
                                    .coerceIn(0f, 100f)
                        val maxGuidePercent =
                                (
                                        density.run { guideBottom.toPx() } /
                                                stageHeightPx * 100f
                                    )
                                    .coerceIn(minGuidePercent, 100f)
                        guideYPercent.value =
                                (handleTopPx / stageHeightPx * 100f)
                                    .coerceIn(minGuidePercent, maxGuidePercent)
                    },
                    onDragHandleEnd = {
                        guideDragActive.value = false
                        latestEyeGuideYChange.value(guideYPercent.value)
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Reset puts the stage at horizontal center, top, full width, and sets the height
            // ratio to 0 when stageFull and to 1 otherwise.
            if (debugOptions.showToolbar) {
                StageToolBar(
                    shooting = shooting,
                    stageFull = stageFull,
                    onSettings = onSettings,
                    onReturnProgress = onReturnProgress,
                    onReset = {
                        stageCenterXRatio.value = .5f
                        stageCenterYRatio.value = 0f
                        stageWidthRatio.value = 1f
                        stageHeightRatio.value = if (stageFull) 0f else 1f
                    },
                    dragHandleModifier =
                            Modifier.pointerInput(maxOffsetX, maxOffsetY) {
                        // Both ratios are read and written in place on each drag event, so the
                        // position builds up across events without a stored starting point.
                        detectDragGestures { change, dragAmount ->
                            change.consume()
                            // Converted on each event, so the current density and the offsets the
                            // gesture was keyed on are used.
                            val maxOffsetXPx = density.run { maxOffsetX.toPx() }
                            val maxOffsetYPx = density.run { maxOffsetY.toPx() }
                            // With no room to move (offset 0), the ratio is left as is rather than
                            // divided by zero; e.g. maxOffsetX 200px and a 50px drag add 0.25.
                            if (maxOffsetXPx > 0f) {
                                stageCenterXRatio.value =
                                        (
                                                stageCenterXRatio.value +
                                                        dragAmount.x / maxOffsetXPx
                                            )
                                            .coerceIn(0f, 1f)
                            }
                            // Same scaling on the vertical axis, clamped so the card cannot be
                            // dragged past either edge.
                            if (maxOffsetYPx > 0f) {
                                stageCenterYRatio.value =
                                        (
                                                stageCenterYRatio.value +
                                                        dragAmount.y / maxOffsetYPx
                                            )
                                            .coerceIn(0f, 1f)
                            }
                        }
                    },
                    resizeHandleModifier =
                            Modifier.pointerInput(minStageWidth, maxStageWidth, minStageHeight, maxStageHeight) {
                        // Keyed on all four size bounds, so the gesture restarts when the caller's
                        // limits change.
                        detectDragGestures { change, dragAmount ->
                            change.consume()
                            // Clamped to 1px so equal min and max widths don't divide by zero;
                            // then any drag of a pixel or more drives the ratio straight to 0 or
                            // 1.
                            val widthRangePx =
                                    density.run { (maxStageWidth - minStageWidth).toPx() }
                                            .coerceAtLeast(1f)
                            val heightRangePx =
                                    density.run { (maxStageHeight - minStageHeight).toPx() }
                                            .coerceAtLeast(1f)
                            // A 400px width range and a 100px rightward drag add 0.25 to the
                            // ratio, kept within 0..1.
                            stageWidthRatio.value =
                                    (stageWidthRatio.value + dragAmount.x / widthRangePx)
                                            .coerceIn(0f, 1f)
                            // Dragging down grows the height ratio and dragging up shrinks it,
                            // with the same clamp as the width.
                            stageHeightRatio.value =
                                    (stageHeightRatio.value + dragAmount.y / heightRangePx)
                                            .coerceIn(0f, 1f)
                        }
                    },
                    modifier = with(scope) { Modifier.align(Alignment.BottomCenter) }
                )
            }
}
