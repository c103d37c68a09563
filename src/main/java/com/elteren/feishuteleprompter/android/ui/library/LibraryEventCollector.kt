/*
 * Flow collector that turns each library event into navigation: a created document is opened by
 * its id, and a required Feishu configuration calls onOpenFeishuSettings.
 */
package com.elteren.feishuteleprompter.android.ui.library

import kotlinx.coroutines.flow.FlowCollector

internal class LibraryEventCollector(
    private val onOpenDocument: (String) -> Unit,
    private val onOpenFeishuSettings: () -> Unit,
) : FlowCollector<LibraryViewModel.LibraryEvent> {
    override suspend fun emit(value: LibraryViewModel.LibraryEvent) {
        when (value) {
            is LibraryViewModel.LibraryEvent.DocumentCreated -> onOpenDocument(value.id)
            LibraryViewModel.LibraryEvent.FeishuConfigurationRequired -> onOpenFeishuSettings()
        }
    }
}
