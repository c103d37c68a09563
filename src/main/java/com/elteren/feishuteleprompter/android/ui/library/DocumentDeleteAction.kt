/*
 * Callback that stores its document in the shared documentToDelete state, overwriting whatever
 * document that state held before; it deletes nothing itself.
 */
package com.elteren.feishuteleprompter.android.ui.library

import androidx.compose.runtime.MutableState

import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity

internal class DocumentDeleteAction(
    private val document: TeleprompterDocumentEntity,
    private val documentToDelete: MutableState<TeleprompterDocumentEntity?>,
) : Function0<Unit> {
    override fun invoke() {
        documentToDelete.value = document
    }
}
