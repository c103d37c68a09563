/*
 * Tests CameraSettingsResolver's preset support, fallback and fps-range choice, its status
 * messages, and the preview title that CameraCapabilityStatus builds.
 */
package com.elteren.feishuteleprompter.android.camera

import androidx.camera.video.Quality
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset.HD1080P30
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset.HD1080P60
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset.HD720P30
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset.UHD4K30
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset.UHD4K60
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraSettingsTest {
    @Test
    fun presetFallsBackToWhatTheCameraSupports() {
        // FHD and HD at 30 fps only: no 4K, no 60 fps.
        val supported = CameraSettingsResolver.supportedPresets(setOf(Quality.FHD, Quality.HD), listOf(15..30, 30..30))
        // FHD maps to 1080p30 and HD to 720p30. No fps range reaches 60, so neither 60 fps preset
        // is included.
        assertEquals(setOf(HD720P30, HD1080P30), supported)
        // Both 4K60 and 1080p60 fall back to 1080p30, a supported preset is kept as is, and with
        // only 720p30 available 1080p30 drops to 720p30.
        assertEquals(HD1080P30, CameraSettingsResolver.fallbackPreset(UHD4K60, supported))
        assertEquals(HD1080P30, CameraSettingsResolver.fallbackPreset(HD1080P60, supported))
        assertEquals(HD720P30, CameraSettingsResolver.fallbackPreset(HD720P30, supported))
        assertEquals(HD720P30, CameraSettingsResolver.fallbackPreset(HD1080P30, setOf(HD720P30)))
        // Unknown capabilities keep the request.
        assertEquals(UHD4K30, CameraSettingsResolver.fallbackPreset(UHD4K30, emptySet()))
        // Without fps ranges only 30 fps presets count.
        assertEquals(setOf(HD1080P30, UHD4K30), CameraSettingsResolver.supportedPresets(setOf(Quality.FHD, Quality.UHD), emptyList()))
        // For 30 fps the expected range is the one fixed at 30..30, not 15..30 or 24..60.
        assertEquals(30..30, CameraSettingsResolver.targetFpsRange(30, listOf(15..30, 30..30, 24..60)))
        // When no listed range reaches 60, there is no target range.
        assertEquals(null, CameraSettingsResolver.targetFpsRange(60, listOf(15..30)))
    }

    @Test
    fun statusMessagesAndPreviewTitle() {
        // The arguments are requested preset, applied preset, stabilization requested, and
        // stabilization supported. A requested preset that differs from the applied one adds the
        // downgrade prefix, and the last two flags choose between the on, off, unsupported and
        // none texts.
        assertEquals("4K60 不支持，已降级到 1080p30 · 当前设备不支持防抖", CameraSettingsResolver.statusMessage(UHD4K60, HD1080P30, true, false))
        assertEquals("1080p60 · 防抖开启", CameraSettingsResolver.statusMessage(HD1080P60, HD1080P60, true, true))
        assertEquals("720p30 · 防抖关闭", CameraSettingsResolver.statusMessage(HD720P30, HD720P30, false, true))
        assertEquals("720p30 · 无防抖", CameraSettingsResolver.statusMessage(HD720P30, HD720P30, false, false))

        val requested = CameraCaptureSettings(UHD4K60, stabilizationEnabled = true)
        // The title is built from the applied preset (1080p 60fps), not the requested 4K60, and
        // gains the stabilization suffix only when stabilization is enabled.
        assertEquals("1080p 60fps 防抖模式", CameraCapabilityStatus(requested, HD1080P60, videoStabilizationEnabled = true).previewModeTitle())
        assertEquals("4K 30fps", CameraCapabilityStatus(requested, UHD4K30).previewModeTitle())
        // When only the settings are given, the title comes from the requested 720p30.
        assertEquals("720p 30fps", CameraCapabilityStatus(CameraCaptureSettings(HD720P30)).previewModeTitle())
    }
}
