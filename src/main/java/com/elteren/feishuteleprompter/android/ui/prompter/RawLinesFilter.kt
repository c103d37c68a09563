/*
 * Keeps a raw line unless annotations are hidden and the view model flags it, asking the view
 * model only while hiding is on.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings

class RawLinesFilter(
    private val settings: PrompterSettings,
    private val viewModel: PrompterViewModel,
) : (String) -> Boolean {
    override fun invoke(line: String): Boolean = !settings.hideAnnotations || !viewModel.isAnnotationLine(line)
}
