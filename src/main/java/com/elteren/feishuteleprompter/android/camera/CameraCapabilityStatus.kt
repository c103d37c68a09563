/*
 * Holds what the camera supports and what was actually applied, and defaults to an unbound camera
 * on the default preset. It answers preset-support checks and formats a short preview label.
 */
package com.elteren.feishuteleprompter.android.camera

data class CameraCapabilityStatus(
    val selectedSettings: CameraCaptureSettings = CameraCaptureSettings(),
    val appliedPreset: CameraQualityPreset = selectedSettings.preset,
    val supportedPresets: Set<CameraQualityPreset> = emptySet(),
    val targetFpsRange: IntRange? = null,
    val videoStabilizationSupported: Boolean = false,
    val videoStabilizationEnabled: Boolean = false,
    val isCameraBound: Boolean = false,
    val message: String = "${CameraQualityPreset.default.title} · 防抖待检测"
) {
    /**
     * An empty supportedPresets set means support is unknown, so every preset passes. With
     * {HD720P30}, only HD720P30 passes.
     */
    fun isPresetSupported(preset: CameraQualityPreset): Boolean {
        return supportedPresets.isEmpty() || supportedPresets.contains(preset)
    }

    /**
     * The label comes from appliedPreset, not selectedSettings, and the suffix is added only when
     * videoStabilizationEnabled is true. For example, UHD4K60 gives "4K 60fps" followed by that
     * suffix.
     */
    fun previewModeTitle(): String {
        val qualityLabel = when (appliedPreset) {
            CameraQualityPreset.HD720P30 -> "720p"
            CameraQualityPreset.HD1080P30,
            CameraQualityPreset.HD1080P60 -> "1080p"
            CameraQualityPreset.UHD4K30,
            CameraQualityPreset.UHD4K60 -> "4K"
        }
        val stabilizationLabel = if (videoStabilizationEnabled) " 防抖模式" else ""
        return "$qualityLabel ${appliedPreset.fps}fps$stabilizationLabel"
    }
}
