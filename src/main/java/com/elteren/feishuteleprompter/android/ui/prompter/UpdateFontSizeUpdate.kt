/*
 * Stores the font size, widened from Float to Double, with no bounds applied here.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings

internal suspend fun updateFontSizeUpdate(value: Float, settings: PrompterSettings): PrompterSettings = settings.copy(fontSize = value.toDouble())
