/*
 * Holds the title and content of one document in a state flow that the screen observes. On
 * creation it takes the document id from the saved state, loads that document, and replaces the
 * whole state with it or with a not-found error. Edits mark the state as changed. Save writes the
 * snapshot taken at call time on a coroutine, then merges the outcome into whatever state is
 * current by then.
 */
package com.elteren.feishuteleprompter.android.ui.editor

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class EditorViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: DocumentRepository,
) : ViewModel() {

    /**
     * Checks the "documentId" key first and falls back to "DOCUMENT_ID" only when that is null; a
     * null id means nothing can be loaded or saved.
     */
    private val documentId: String? = savedStateHandle["documentId"] ?: savedStateHandle["DOCUMENT_ID"]

    private val _uiState = MutableStateFlow(EditorUiState())
    val uiState: StateFlow<EditorUiState> = _uiState

    init {
        loadDocument()
    }

    private fun loadDocument() {
        // Without an id no coroutine starts and the state keeps its defaults.
        val id = documentId ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val document = repository.getById(id)
            // Builds a fresh state instead of copying, so flags such as hasChanges and saved start
            // cleared after a load.
            _uiState.value = if (document != null) {
                EditorUiState(
                    documentId = document.id,
                    title = document.title,
                    content = document.content,
                    isLoading = false,
                    exists = true,
                )
            } else {
                EditorUiState(isLoading = false, exists = false, error = "文稿不存在")
            }
        }
    }

    /**
     * Each edit sets hasChanges and clears saved and any error; onContentChange does the same for
     * the content.
     */
    fun onTitleChange(value: String) {
        _uiState.value = _uiState.value.copy(title = value, hasChanges = true, saved = false, error = null)
    }

    fun onContentChange(value: String) {
        _uiState.value = _uiState.value.copy(content = value, hasChanges = true, saved = false, error = null)
    }

    /** Starts saving in the background; returns false when no save could be started. */
    fun save(): Boolean {
        val id = documentId
        if (id == null) {
            _uiState.value = _uiState.value.copy(
                error = "文稿不存在，无法保存",
            )
            return false
        }
        val state = _uiState.value
        // Refuses a second save while one is running, and the caller then gets false.
        if (state.isSaving) return false
        viewModelScope.launch {
            _uiState.value = state.copy(isSaving = true, saved = false, error = null)
            runCatching {
                repository.updateLocal(
                    id = id,
                    title = state.title,
                    content = state.content,
                )
            }.onSuccess { updated ->
                _uiState.value = if (updated) {
                    // Copies the latest state, so edits typed during the save stay on screen and
                    // still count as unsaved changes.
                    val edited = _uiState.value.title != state.title || _uiState.value.content != state.content
                    // For example, saving the title "A" while the user types "AB" leaves
                    // hasChanges true and saved false.
                    _uiState.value.copy(
                        isSaving = false,
                        hasChanges = edited,
                        saved = !edited,
                        error = null,
                    )
                } else {
                    // A false result from updateLocal is reported with the same message as a
                    // missing id.
                    _uiState.value.copy(
                        isSaving = false,
                        saved = false,
                        error = "文稿不存在，无法保存",
                    )
                }
            }.onFailure { throwable ->
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    saved = false,
                    error = throwable.localizedMessage ?: "保存失败，请重试",
                )
            }
        }
        // True means the save was started, not that it succeeded; the outcome arrives later
        // through uiState.
        return true
    }

    data class EditorUiState(
        val documentId: String? = null,
        val title: String = "",
        val content: String = "",
        val isLoading: Boolean = true,
        val isSaving: Boolean = false,
        val hasChanges: Boolean = false,
        val saved: Boolean = false,
        val exists: Boolean = false,
        val error: String? = null,
    )
}
