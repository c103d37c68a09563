/*
 * Saves a panel rotation limited to three allowed values, then writes it through the settings
 * store's update using a helper transform.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore

internal suspend fun updatePanelRotationDegrees(
    store: PrompterSettingsStore,
    degrees: Int
) {
    // Only -90, 0 and 90 are supported; anything else falls back to 0
    val safeDegrees = when (degrees) {
        -90, 0, 90 -> degrees
        else -> 0
    }
    // The limited value, not the raw one, goes into the transform; for example, 180 arrives here
    // as 0.
    store.update { settings ->
        updatePanelRotationDegreesUpdate(safeDegrees, settings)
    }
}
