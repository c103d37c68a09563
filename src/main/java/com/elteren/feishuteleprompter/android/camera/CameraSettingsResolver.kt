/*
 * Picks camera recording presets from what a device reports. supportedPresets keeps the presets
 * whose quality and frame rate are both available. fallbackPreset replaces a request the device
 * can't meet with the nearest supported preset, and statusMessage describes the requested versus
 * applied result. The object holds no state, so its calls can happen in any order.
 */
package com.elteren.feishuteleprompter.android.camera

import androidx.camera.video.Quality
import kotlin.math.abs

object CameraSettingsResolver {
    fun supportedPresets(
        supportedQualities: Set<Quality>,
        fpsRanges: List<IntRange>
    ): Set<CameraQualityPreset> {
        // The result keeps enum declaration order; for example, with no reported fps ranges only
        // presets at 30 fps survive.
        return CameraQualityPreset.entries
            .filter { preset ->
                preset.quality in supportedQualities && supportsFps(preset.fps, fpsRanges)
            }
            .toSet()
    }

    fun fallbackPreset(
        requested: CameraQualityPreset,
        supportedPresets: Set<CameraQualityPreset>
    ): CameraQualityPreset {
        // An empty supported set means nothing is known, so the request comes back unchanged
        // rather than downgraded.
        if (supportedPresets.isEmpty() || requested in supportedPresets) {
            return requested
        }
        // For example, UHD4K60 with {HD1080P30, HD720P30} skips UHD4K30 and HD1080P60, then
        // returns HD1080P30; if no listed fallback fits, the set's first element is taken.
        return fallbackOrder(requested).firstOrNull { it in supportedPresets }
            ?: supportedPresets.firstOrNull()
            ?: CameraQualityPreset.default
    }

    fun statusMessage(
        requested: CameraQualityPreset,
        applied: CameraQualityPreset,
        stabilizationRequested: Boolean,
        stabilizationSupported: Boolean
    ): String {
        val quality = if (requested == applied) {
            applied.title
        } else {
            "${requested.title} 不支持，已降级到 ${applied.title}"
        }
        // Two flags give four cases; stabilization that is neither requested nor supported falls
        // to else.
        val stabilization = when {
            stabilizationRequested && stabilizationSupported -> "防抖开启"
            stabilizationRequested && !stabilizationSupported -> "当前设备不支持防抖"
            stabilizationSupported -> "防抖关闭"
            else -> "无防抖"
        }
        return "$quality · $stabilization"
    }

    // Picks the narrowest range containing fps, preferring ranges whose bounds lie closest to fps.
    fun targetFpsRange(fps: Int, ranges: List<IntRange>): IntRange? {
        // Returns null when no range contains fps; for example, fps 30 over 15..30, 30..30 and
        // 24..60 picks 30..30, whose width is 0.
        return ranges
            .filter { fps in it }
            .minWithOrNull(compareBy<IntRange> { it.last - it.first }.thenBy { abs(it.last - fps) }.thenBy { abs(it.first - fps) })
    }

    private fun supportsFps(fps: Int, ranges: List<IntRange>): Boolean {
        // Without reported ranges only the standard 30 fps is assumed to work.
        if (ranges.isEmpty()) {
            return fps == 30
        }
        return ranges.any { fps in it }
    }

    private fun fallbackOrder(requested: CameraQualityPreset): List<CameraQualityPreset> {
        // The when is exhaustive over the enum, so a new preset needs a branch here; HD720P30
        // falls back upward to HD1080P30.
        return when (requested) {
            CameraQualityPreset.UHD4K60 -> listOf(
                CameraQualityPreset.UHD4K30,
                CameraQualityPreset.HD1080P60,
                CameraQualityPreset.HD1080P30,
                CameraQualityPreset.HD720P30
            )
            CameraQualityPreset.UHD4K30 -> listOf(
                CameraQualityPreset.HD1080P30,
                CameraQualityPreset.HD1080P60,
                CameraQualityPreset.HD720P30
            )
            CameraQualityPreset.HD1080P60 -> listOf(
                CameraQualityPreset.HD1080P30,
                CameraQualityPreset.HD720P30
            )
            CameraQualityPreset.HD1080P30 -> listOf(CameraQualityPreset.HD720P30)
            CameraQualityPreset.HD720P30 -> listOf(CameraQualityPreset.HD1080P30)
        }
    }
}
