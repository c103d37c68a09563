/*
 * Settings transform that flips the eye guide flag and copies every other field, so applying it
 * twice restores the original value.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore

/** 切换眼神引导开关。 */
internal class EyeGuideUpdate : suspend (
    PrompterSettingsStore.PrompterSettings,
) -> PrompterSettingsStore.PrompterSettings {
    override suspend fun invoke(
        current: PrompterSettingsStore.PrompterSettings,
    ): PrompterSettingsStore.PrompterSettings = current.copy(
        eyeGuideEnabled = !current.eyeGuideEnabled,
    )
}
