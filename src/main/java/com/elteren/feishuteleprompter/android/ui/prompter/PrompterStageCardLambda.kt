/*
 * Wraps the prompter stage inputs in a callable object whose composable invoke fills the available
 * space, paints the stage background and passes every stored value on to StageCardContent. The
 * background brush comes from the settings' background color key, the shooting flag and the debug
 * options. The MutableState fields are passed by reference, so writes made inside the content land
 * in state held by whoever built this object.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * Plain fields are fixed for the life of an instance, so changed values need a new instance. The
 * eye-guide callback is held as a State rather than a plain lambda, so the current callback is
 * read through it.
 */
internal class PrompterStageCardLambda(
    private val uiState: PrompterUiState,
    private val shooting: Boolean,
    private val debugOptions: ShootingDebugOptions,
    private val topScrimHeight: Dp,
    private val toolbarReserve: Dp,
    private val linearActive: Boolean,
    private val readerResetToken: Int,
    private val onManualProgressChange: (Int, Int) -> Unit,
    private val density: Density,
    private val latestEyeGuideYChange: State<(Float) -> Unit>,
    private val stageFull: Boolean,
    private val onSettings: () -> Unit,
    private val onReturnProgress: () -> Unit,
    private val maxOffsetX: Dp,
    private val maxOffsetY: Dp,
    private val minStageWidth: Dp,
    private val maxStageWidth: Dp,
    private val minStageHeight: Dp,
    private val maxStageHeight: Dp,
    private val guideYPercent: MutableState<Float>,
    private val guideDragActive: MutableState<Boolean>,
    private val stageCenterXRatio: MutableState<Float>,
    private val stageCenterYRatio: MutableState<Float>,
    private val stageWidthRatio: MutableState<Float>,
    private val stageHeightRatio: MutableState<Float>
) {
    /**
     * Because invoke is an operator, an instance is called like a function from composable code.
     */
    @Composable
    operator fun invoke() {
        // BoxWithConstraints gives a scope carrying the measured size, and that scope is passed on
        // as this so the stage can size itself against it.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = stageBackgroundBrush(
                        uiState.settings.backgroundColorKey,
                        shooting,
                        debugOptions
                    )
                )
        ) {
            // Stage content is laid out inside the measured constraints of the card.
            StageCardContent(this, topScrimHeight, toolbarReserve, debugOptions, uiState, linearActive, readerResetToken, onManualProgressChange, shooting, density, latestEyeGuideYChange, stageFull, onSettings, onReturnProgress, maxOffsetX, maxOffsetY, minStageWidth, maxStageWidth, minStageHeight, maxStageHeight, guideYPercent, guideDragActive, stageCenterXRatio, stageCenterYRatio, stageWidthRatio, stageHeightRatio)
        }
    }
}
