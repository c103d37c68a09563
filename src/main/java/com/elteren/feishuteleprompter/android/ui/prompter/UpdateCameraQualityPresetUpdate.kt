/*
 * Records the chosen camera quality preset in the settings by its rawValue rather than by the
 * preset object itself.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings

internal suspend fun updateCameraQualityPresetUpdate(
    preset: CameraQualityPreset,
    settings: PrompterSettings,
): PrompterSettings = settings.copy(cameraQualityPreset = preset.rawValue)
