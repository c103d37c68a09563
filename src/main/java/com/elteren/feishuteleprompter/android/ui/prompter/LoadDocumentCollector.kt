/*
 * Takes each emitted document and writes it into the view model's document, error and loading
 * state.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity

import kotlinx.coroutines.flow.FlowCollector

/** 收集最新文档并更新加载状态。 */
internal class LoadDocumentCollector(
    private val viewModel: PrompterViewModel,
) : FlowCollector<TeleprompterDocumentEntity?> {
    override suspend fun emit(value: TeleprompterDocumentEntity?) {
        viewModel._document.value = value
        // A null document sets a prompt to pick a script from the library, and a document clears
        // the error.
        viewModel._error.value = if (value == null) {
            "请先从文稿库选择一篇台词"
        } else {
            null
        }
        // Loading ends on every emission, null or not.
        viewModel._isLoading.value = false
    }
}
