/*
 * Settings transform that inverts the loop flag and keeps every other setting, so each application
 * toggles looping on or off.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore

/** 切换循环播放开关。 */
internal class LoopEnabledUpdate : suspend (
    PrompterSettingsStore.PrompterSettings,
) -> PrompterSettingsStore.PrompterSettings {
    override suspend fun invoke(
        current: PrompterSettingsStore.PrompterSettings,
    ): PrompterSettingsStore.PrompterSettings = current.copy(loopEnabled = !current.loopEnabled)
}
