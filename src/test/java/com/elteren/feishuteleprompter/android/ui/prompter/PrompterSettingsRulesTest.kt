/*
 * Checks the settings transforms the prompter panel uses. Two are pure functions applied to
 * default PrompterSettings; the rotation update writes through PrompterSettingsStore and is read
 * back from its settings flow.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings transforms the panel's controls go through. */
@RunWith(RobolectricTestRunner::class)
class PrompterSettingsRulesTest {
    @Test
    fun countdownIsTruncatedAndClampedTo0to9() = runBlocking {
        // The value is truncated, then clamped: 12.7 → 12 → 9, −3 → 0, and 4.9 → 4, not 5.
        val seconds = listOf(12.7f, -3f, 4.9f).map { updateCountdownSecondsUpdate(it, PrompterSettings()).countdownSeconds }
        assertEquals(listOf(9, 0, 4), seconds)
    }

    @Test
    fun panelRotationKeepsOnlyMinus90_0_90() = runBlocking {
        val store = PrompterSettingsStore(ApplicationProvider.getApplicationContext())
        val stored = listOf(-90, 90, 45, 180).map { degrees ->
            updatePanelRotationDegrees(store, degrees)
            store.settings.first().panelRotationDegrees
        }
        // Any value other than −90 or 90 is stored as 0, 45 and 180 included, rather than moving
        // to the nearest allowed angle.
        assertEquals(listOf(-90, 90, 0, 0), stored)
    }

    @Test
    fun qualityPresetIsStoredByRawValueAndReadBack() = runBlocking {
        // Every preset must survive storage as its rawValue and come back through fromRawValue.
        CameraQualityPreset.entries.forEach { preset ->
            val raw = updateCameraQualityPresetUpdate(preset, PrompterSettings()).cameraQualityPreset
            assertEquals(preset.rawValue, raw)
            assertEquals(preset, CameraQualityPreset.fromRawValue(raw))
        }
    }
}
