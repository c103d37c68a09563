/*
 * Building blocks for the prompter stage. Helpers turn a stored percentage into the eye guide's
 * offset and a color key into the stage's background brush, and composables draw the top fade, the
 * draggable guide line and the tool bar. The guide keeps its drag position in a remembered
 * one-element array. A drag starts from the value onDragHandleStart returns, each move adds the
 * vertical delta and reports the new sum, and both the end and a cancel call onDragHandleEnd. The
 * background brush is transparent, 55% translucent or opaque, depending on shooting mode and the
 * debug options.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elteren.feishuteleprompter.android.R

/**
 * When the values are equal this returns a. guideYFromPercent uses it so that a bottom lying above
 * top collapses the range to top, because coerceIn throws when max is below min. For example, 40%
 * of a 600 dp stage gives 240 dp, which is then clamped between top and bottom.
 */
internal fun maxDp(a: Dp, b: Dp): Dp = if (a >= b) a else b

/** The stored percentage of the stage height as a Dp offset, kept between top and bottom. */
internal fun guideYFromPercent(percent: Float, stageHeight: Dp, top: Dp, bottom: Dp): Dp =
    (stageHeight * (percent / 100f)).coerceIn(top, maxDp(top, bottom))

/** Unknown keys fall back to black. */
internal fun stageBackgroundColor(key: String): Color = when (key) {
    "white" -> Color(0xFFF7F7F2)
    "gray" -> Color(0xFF2B2B2B)
    "navy" -> Color(0xFF0F1A2E)
    else -> Color(0xFF000000)
}

/**
 * Over the camera preview the stage is see-through, unless the debug options force it opaque or
 * turn its background off.
 */
internal fun stageBackgroundBrush(
    backgroundColorKey: String,
    shooting: Boolean,
    debugOptions: ShootingDebugOptions,
): Brush {
    // While shooting with the background turned off, the color key is ignored and the stage is
    // fully see-through.
    if (shooting && !debugOptions.showStageBackground) return SolidColor(Color.Transparent)
    val color = stageBackgroundColor(backgroundColorKey)
    // While shooting and not forced opaque, a navy key gives navy at 55% alpha. Outside shooting
    // the key's color is fully opaque.
    return SolidColor(if (shooting && !debugOptions.forceOpaqueStage) color.copy(alpha = 0.55f) else color)
}

@Composable
internal fun TopReadingScrim(shooting: Boolean, modifier: Modifier = Modifier) {
    // The gradient runs from the dark edge at the top to transparent. Its edge alpha is 0x99 while
    // shooting and 0xCC otherwise.
    val edge = if (shooting) Color(0x99000000) else Color(0xCC000000)
    Box(modifier = modifier.background(Brush.verticalGradient(listOf(edge, Color.Transparent))))
}

/**
 * The guide line across the stage with a round handle at its left end. The handle reports its
 * top in px while dragged; onDragHandleStart gives the position the drag starts from.
 */
@Composable
internal fun EyeGuideWithHandle(
    guideTopOffset: Dp,
    onDragHandleStart: () -> Float,
    onDragHandleMove: (Float) -> Unit,
    onDragHandleEnd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The array is a mutable box shared by the drag lambdas, and remember keeps it across
    // recompositions. Because it is not Compose state, writing to it never triggers a
    // recomposition.
    val handleTop = remember { floatArrayOf(0f) }
    // The drag handler outlives recompositions, so it reads the newest callbacks.
    val latestStart by rememberUpdatedState(onDragHandleStart)
    val latestMove by rememberUpdatedState(onDragHandleMove)
    val latestEnd by rememberUpdatedState(onDragHandleEnd)
    Box(modifier = modifier) {
        // The line is 2 dp tall and shifted up 1 dp, so its center lies exactly on guideTopOffset.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .offset(y = guideTopOffset - 1.dp)
                .testTag("eyeGuide"),
        ) {
            drawLine(Color(0xAA7EA6FF), Offset(0f, size.height / 2), Offset(size.width, size.height / 2), strokeWidth = size.height)
        }
        // The 24 dp handle is shifted up 12 dp so its center sits on the guide line.
        Box(
            modifier = Modifier
                .offset(x = 4.dp, y = guideTopOffset - 12.dp)
                .size(24.dp)
                .background(Color(0xFF7EA6FF), CircleShape)
                .pointerInput(Unit) {
                    // pointerInput(Unit) never restarts, which is why the callbacks are read
                    // through rememberUpdatedState. Seeding from latestStart makes the reported
                    // value absolute: if it returns 300, drags of +10 and then -4 report 310 and
                    // then 306.
                    detectDragGestures(
                        onDragStart = { handleTop[0] = latestStart() },
                        onDragEnd = { latestEnd() },
                        onDragCancel = { latestEnd() },
                    ) { change, dragAmount ->
                        change.consume()
                        // The running sum, not the per-event delta, is passed to onDragHandleMove.
                        handleTop[0] += dragAmount.y
                        latestMove(handleTop[0])
                    }
                },
        )
    }
}

/**
 * Settings, back-to-start and reset on the stage's lower edge; while the stage is not full it also
 * has the move and resize handles.
 */
@Composable
internal fun StageToolBar(
    shooting: Boolean,
    stageFull: Boolean,
    onSettings: () -> Unit,
    onReturnProgress: () -> Unit,
    onReset: () -> Unit,
    dragHandleModifier: Modifier,
    resizeHandleModifier: Modifier,
    modifier: Modifier = Modifier,
) {
    val tint = Color.White
    // The capsule is translucent black while shooting and faint white otherwise.
    Row(
        modifier = modifier
            .padding(8.dp)
            .background(Color(if (shooting) 0x66000000 else 0x33FFFFFF), CircleShape)
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onSettings) {
            Icon(painterResource(R.drawable.ic_stage_settings), contentDescription = "设置", tint = tint, modifier = Modifier.size(20.dp))
        }
        IconButton(onClick = onReturnProgress) {
            Icon(painterResource(R.drawable.ic_stage_rotate_cw), contentDescription = "回到开头", tint = tint, modifier = Modifier.size(20.dp))
        }
        // Settings and back-to-start are always shown. Move, resize and reset appear only while
        // the stage is not full.
        if (!stageFull) {
            // The caller's gesture modifier goes on a 40 dp box, so the touch area is larger than
            // the 20 dp icon.
            Box(modifier = Modifier.size(40.dp).then(dragHandleModifier), contentAlignment = Alignment.Center) {
                Icon(painterResource(R.drawable.ic_stage_move), contentDescription = "移动", tint = tint, modifier = Modifier.size(20.dp))
            }
            Box(modifier = Modifier.size(40.dp).then(resizeHandleModifier), contentAlignment = Alignment.Center) {
                Icon(painterResource(R.drawable.ic_stage_minimize_2), contentDescription = "缩放", tint = tint, modifier = Modifier.size(20.dp))
            }
            IconButton(onClick = onReset) {
                Icon(painterResource(R.drawable.ic_stage_check), contentDescription = "复位", tint = tint, modifier = Modifier.size(20.dp))
            }
        }
    }
}
