/*
 * These are the chosen capture settings: a quality preset that defaults to 1080p30, with
 * stabilization off by default.
 */
package com.elteren.feishuteleprompter.android.camera

data class CameraCaptureSettings(
    val preset: CameraQualityPreset = CameraQualityPreset.default,
    val stabilizationEnabled: Boolean = false
)
