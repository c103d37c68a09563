/*
 * Returns settings with showPronunciation inverted, so applying it twice gives back the original
 * flag value.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings

internal suspend fun togglePronunciationUpdate(settings: PrompterSettings): PrompterSettings = settings.copy(showPronunciation = !settings.showPronunciation)
