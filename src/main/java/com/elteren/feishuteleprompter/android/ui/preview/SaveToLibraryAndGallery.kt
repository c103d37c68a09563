/*
 * Saves a recording first to the app's library under a timestamped name, then to the system
 * gallery, one after the other. A single toast reports the combined outcome. The caller's isSaving
 * flag is reset whatever happens.
 */
package com.elteren.feishuteleprompter.android.ui.preview

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun saveToLibraryAndGallery(
    viewModel: PreviewViewModel,
    parsedUri: Uri,
    context: Context,
    isSaving: MutableState<Boolean>
) {
    try {
        val libraryResult = viewModel.saveToLibrary(
            "teleprompter-${System.currentTimeMillis()}",
            parsedUri.toString()
        )
        val galleryResult = viewModel.saveToGallery(parsedUri)
        // Full success gives one message, and a single success reports which side failed. When
        // both fail, the gallery error text is preferred, then the library error, then a generic
        // literal.
        val message = when {
            libraryResult.isSuccess && galleryResult.isSuccess -> "已保存到系统相册"
            galleryResult.isSuccess -> "已保存到系统相册，作品库保存失败"
            libraryResult.isSuccess -> "已保存到作品库，相册保存失败"
            else -> galleryResult.exceptionOrNull()?.localizedMessage
                ?: libraryResult.exceptionOrNull()?.localizedMessage
                ?: "保存失败"
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    } catch (throwable: Throwable) {
        // Cancellation is passed on to the caller, not shown as a failed save.
        if (throwable is CancellationException) throw throwable
        Toast.makeText(context, throwable.localizedMessage ?: "保存失败", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs on success, error and cancellation alike, so the saving flag is always cleared.
        isSaving.value = false
    }
}
