/*
 * Reduces each emitted document list to its first entry, or to null when the list is empty, and
 * forwards that to the wrapped collector.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity

import kotlinx.coroutines.flow.FlowCollector

/** 取列表首项并将结果继续传给目标收集器。 */
internal class LoadDocumentMapCollector(
    private val collector: FlowCollector<TeleprompterDocumentEntity?>,
) : FlowCollector<List<TeleprompterDocumentEntity>> {
    override suspend fun emit(value: List<TeleprompterDocumentEntity>) {
        collector.emit(value.firstOrNull())
    }
}
