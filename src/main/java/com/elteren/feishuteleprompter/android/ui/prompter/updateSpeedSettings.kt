/*
 * Builds a settings transform that copies settings with only the speed replaced, widening the
 * Float to Double.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore

internal fun updateSpeedSettings(
    speed: Float
): suspend (PrompterSettingsStore.PrompterSettings) -> PrompterSettingsStore.PrompterSettings = {
    it.copy(speed = speed.toDouble())
}
