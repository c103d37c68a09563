/*
 * Stores countdown seconds truncated, then clamped to 0..9: 3.8 gives 3, -2.5 gives 0, 12.7 gives
 * 9.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings

internal suspend fun updateCountdownSecondsUpdate(value: Float, settings: PrompterSettings): PrompterSettings =
    settings.copy(countdownSeconds = value.toInt().coerceIn(0, 9))
