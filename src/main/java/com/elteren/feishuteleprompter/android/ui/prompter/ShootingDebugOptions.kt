/*
 * Immutable set of switches for parts of the shooting screen; by default everything shows except
 * the stage shadow and reader bounds, and opacity is not forced.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

internal data class ShootingDebugOptions(
    val showCameraPreview: Boolean = true,
    val showStageShell: Boolean = true,
    val showStageShadow: Boolean = false,
    val showStageBorder: Boolean = true,
    val showStageBackground: Boolean = true,
    val forceOpaqueStage: Boolean = false,
    val showReader: Boolean = true,
    val showReaderBounds: Boolean = false,
    val showGuide: Boolean = true,
    val showToolbar: Boolean = true
)
