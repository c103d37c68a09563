/*
 * Builds a settings transform that copies settings with only the text color key replaced by the
 * given string.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore

internal fun updateTextColorSettings(
    textColor: String
): suspend (PrompterSettingsStore.PrompterSettings) -> PrompterSettingsStore.PrompterSettings = {
    it.copy(textColorKey = textColor)
}
