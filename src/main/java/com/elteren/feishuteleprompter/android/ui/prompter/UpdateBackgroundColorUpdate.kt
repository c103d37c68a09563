/*
 * Sets the background color key and, in the same copy, the text color key the view model pairs
 * with it for contrast.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings

internal suspend fun updateBackgroundColorUpdate(
    viewModel: PrompterViewModel,
    key: String,
    settings: PrompterSettings,
): PrompterSettings = settings.copy(backgroundColorKey = key, textColorKey = viewModel.contrastTextColorKey(key))
