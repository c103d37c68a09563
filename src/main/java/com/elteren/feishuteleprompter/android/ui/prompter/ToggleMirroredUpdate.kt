/*
 * Builds settings with the mirrored flag inverted; the result is only returned, not stored here.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings

internal suspend fun toggleMirroredUpdate(settings: PrompterSettings): PrompterSettings = settings.copy(mirrored = !settings.mirrored)
