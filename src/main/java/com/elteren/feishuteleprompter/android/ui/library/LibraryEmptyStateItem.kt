/*
 * Grid item content that shows the library's empty state, telling it whether the current search
 * query holds any non-whitespace text.
 */
package com.elteren.feishuteleprompter.android.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class LibraryEmptyStateItem(
    private val uiState: State<LibraryViewModel.LibraryUiState>,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyGridItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C148@6725L52:LibraryScreen.kt#atlkrx")
        // The call is skipped when the masked $changed bits equal 16 and the composer permits it;
        // uiState is read only in the else branch, so a skipped pass does not read it.
        if ((`$changed` and 0x11) == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1301241634, `$changed`, -1, "com.elteren.feishuteleprompter.android.ui.library.LibraryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LibraryScreen.kt:148)")
            }
            // A query made only of spaces counts as no query, because isNotBlank is false for
            // blank strings.
            EmptyState(hasQuery = uiState.value.query.isNotBlank(), `$composer`, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
