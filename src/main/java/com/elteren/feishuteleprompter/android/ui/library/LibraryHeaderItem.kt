/*
 * Grid item content that builds the library header from the current UI state and view-model
 * callbacks. It reads the query, source filter and sync state from uiState, and remembers
 * references to the view model's onQueryChange, toggleSourceFilter and syncFromFeishu so they keep
 * one identity across recompositions. It also remembers a lambda that opens the add dialog by
 * setting showAddDialog to true. All of these go to LibraryHeader, with syncing true only while
 * the sync state is Running.
 */
package com.elteren.feishuteleprompter.android.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class LibraryHeaderItem(
    private val viewModel: LibraryViewModel,
    private val uiState: State<LibraryViewModel.LibraryUiState>,
    private val showAddDialog: MutableState<Boolean>,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyGridItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C136@6139L24,138@6261L29,141@6491L25,142@6551L24,134@6045L548:LibraryScreen.kt#atlkrx")
        // Skip when the inputs are unchanged and the composer allows skipping.
        if ((`$changed` and 0x11) == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(533482461, `$changed`, -1, "com.elteren.feishuteleprompter.android.ui.library.LibraryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LibraryScreen.kt:134)")
            }
            val query = uiState.value.query
            // Each remember group keeps its callback across recompositions; the callback is
            // rebuilt only when the view model instance changes or nothing has been stored yet, so
            // LibraryHeader receives a stable function.
            `$composer`.startReplaceGroup(402836762)
            sourceInformation(`$composer`, "CC(remember):LibraryScreen.kt#9igjgp")
            val queryInvalid = `$composer`.changedInstance(viewModel)
            var onQueryChange = `$composer`.rememberedValue()
            if (queryInvalid || onQueryChange === Composer.Empty) {
                val queryReference = viewModel::onQueryChange
                `$composer`.updateRememberedValue(queryReference)
                onQueryChange = queryReference
            }
            `$composer`.endReplaceGroup()
            val sourceFilter = uiState.value.sourceFilter
            `$composer`.startReplaceGroup(402840671)
            sourceInformation(`$composer`, "CC(remember):LibraryScreen.kt#9igjgp")
            val filterInvalid = `$composer`.changedInstance(viewModel)
            var onToggleSourceFilter = `$composer`.rememberedValue()
            if (filterInvalid || onToggleSourceFilter === Composer.Empty) {
                val filterReference = viewModel::toggleSourceFilter
                `$composer`.updateRememberedValue(filterReference)
                onToggleSourceFilter = filterReference
            }
            `$composer`.endReplaceGroup()
            // syncing is true only for the Running sync state; every other state yields false.
            val syncing = uiState.value.syncState is LibraryViewModel.SyncState.Running
            val status = statusTextFor(uiState.value.syncState, uiState.value.connectionStatus)
            `$composer`.startReplaceGroup(402848027)
            sourceInformation(`$composer`, "CC(remember):LibraryScreen.kt#9igjgp")
            val syncInvalid = `$composer`.changedInstance(viewModel)
            var onSyncClick = `$composer`.rememberedValue()
            // Comparing with Composer.Empty detects the first pass, when no value has yet been
            // remembered in this slot.
            if (syncInvalid || onSyncClick === Composer.Empty) {
                val syncReference = viewModel::syncFromFeishu
                `$composer`.updateRememberedValue(syncReference)
                onSyncClick = syncReference
            }
            `$composer`.endReplaceGroup()
            // Unlike the other groups this one checks no input: the lambda is created on the first
            // pass and then reused without any change check.
            `$composer`.startReplaceGroup(402849946)
            sourceInformation(`$composer`, "CC(remember):LibraryScreen.kt#9igjgp")
            var onAddClick = `$composer`.rememberedValue()
            if (onAddClick === Composer.Empty) {
                onAddClick = { showAddDialog.value = true }
                `$composer`.updateRememberedValue(onAddClick)
            }
            `$composer`.endReplaceGroup()
            // The remembered values come back untyped, so each is cast to the callback type
            // LibraryHeader takes.
            LibraryHeader(
                query = query,
                onQueryChange = onQueryChange as (String) -> Unit,
                sourceFilter = sourceFilter,
                onToggleSourceFilter = onToggleSourceFilter as (LibraryViewModel.SourceFilter) -> Unit,
                syncing = syncing,
                status = status,
                onSyncClick = onSyncClick as () -> Unit,
                onAddClick = onAddClick as () -> Unit,
                `$composer`,
                12582912,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
