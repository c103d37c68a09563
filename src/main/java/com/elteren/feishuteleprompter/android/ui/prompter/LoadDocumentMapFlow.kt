/*
 * Maps a flow of document lists to a flow of one nullable document. Collecting it collects the
 * upstream through LoadDocumentMapCollector, so an empty list arrives downstream as null.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 将文档列表流映射为首个目标文档。 */
internal class LoadDocumentMapFlow(
    private val upstream: Flow<List<TeleprompterDocumentEntity>>,
) : Flow<TeleprompterDocumentEntity?> {
    override suspend fun collect(collector: FlowCollector<TeleprompterDocumentEntity?>) {
        upstream.collect(LoadDocumentMapCollector(collector))
    }
}
