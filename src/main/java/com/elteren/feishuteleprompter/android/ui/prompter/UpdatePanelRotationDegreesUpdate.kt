/*
 * Copies the given rotation into the settings as is, with no normalizing of the degrees in this
 * function.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings

internal suspend fun updatePanelRotationDegreesUpdate(safeDegrees: Int, settings: PrompterSettings): PrompterSettings =
    settings.copy(panelRotationDegrees = safeDegrees)
