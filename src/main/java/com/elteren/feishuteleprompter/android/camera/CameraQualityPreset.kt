/*
 * A fixed list of capture presets, each pairing a raw key, a display title, a pixel size and a
 * frame rate. Each preset maps to a CameraX Quality tier, and raw keys resolve back to a preset
 * with a fallback.
 */
package com.elteren.feishuteleprompter.android.camera

import androidx.camera.video.Quality

enum class CameraQualityPreset(
    val rawValue: String,
    val title: String,
    val width: Int,
    val height: Int,
    val fps: Int
) {
    HD720P30(
        rawValue = "720p30",
        title = "720p30",
        width = 1280,
        height = 720,
        fps = 30
    ),
    HD1080P30(
        rawValue = "1080p30",
        title = "1080p30",
        width = 1920,
        height = 1080,
        fps = 30
    ),
    HD1080P60(
        rawValue = "1080p60",
        title = "1080p60",
        width = 1920,
        height = 1080,
        fps = 60
    ),
    UHD4K30(
        rawValue = "4K30",
        title = "4K30",
        width = 3840,
        height = 2160,
        fps = 30
    ),
    UHD4K60(
        rawValue = "4K60",
        title = "4K60",
        width = 3840,
        height = 2160,
        fps = 60
    );

    /**
     * Quality holds no frame rate, so the 30 and 60 fps variants of one resolution share a tier;
     * only the fps field tells them apart.
     */
    val quality: Quality
        get() = when (this) {
            HD720P30 -> Quality.HD
            HD1080P30,
            HD1080P60 -> Quality.FHD
            UHD4K30,
            UHD4K60 -> Quality.UHD
        }

    companion object {
        val default: CameraQualityPreset = HD1080P30

        /**
         * Matching is exact, so null, unknown or differently cased input such as "4k30" returns
         * default (HD1080P30) instead of failing.
         */
        fun fromRawValue(rawValue: String?): CameraQualityPreset {
            return entries.firstOrNull { it.rawValue == rawValue } ?: default
        }
    }
}
