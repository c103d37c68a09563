/*
 * Stores the eye guide Y position as a Double widened from Float, with no range check.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings

internal suspend fun updateEyeGuideYUpdate(value: Float, settings: PrompterSettings): PrompterSettings =
    settings.copy(eyeGuideY = value.toDouble())
