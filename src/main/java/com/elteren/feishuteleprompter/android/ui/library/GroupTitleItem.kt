/*
 * Grid item content that renders the title of one document group inside a lazy grid and takes part
 * in Compose's skip and trace handling around that single call.
 */
package com.elteren.feishuteleprompter.android.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class GroupTitleItem(
    private val group: LibraryViewModel.DocumentGroup,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyGridItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C153@6957L17:LibraryScreen.kt#atlkrx")
        // When the masked $changed bits equal 16 and the composer allows skipping, the earlier
        // output is kept and GroupTitle is not called again.
        if ((`$changed` and 0x11) == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            // Trace start and end are paired around the GroupTitle call and emitted only while a
            // trace is in progress.
            if (isTraceInProgress()) {
                traceEventStart(1220539596, `$changed`, -1, "com.elteren.feishuteleprompter.android.ui.library.LibraryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LibraryScreen.kt:153)")
            }
            GroupTitle(group, `$composer`, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
