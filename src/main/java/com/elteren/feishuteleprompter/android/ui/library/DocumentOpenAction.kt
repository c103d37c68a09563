/*
 * Callback that first passes its document's id to the view model's selectDocument, then hands that
 * same id to onOpenDocument, in that order.
 */
package com.elteren.feishuteleprompter.android.ui.library

import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity

internal class DocumentOpenAction(
    private val viewModel: LibraryViewModel,
    private val document: TeleprompterDocumentEntity,
    private val onOpenDocument: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.selectDocument(document.id)
        onOpenDocument(document.id)
    }
}
