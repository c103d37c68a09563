/*
 * Groups the floating prompter's callbacks for pausing, moving, transforming, opening the app and
 * saving layout.
 */
package com.elteren.feishuteleprompter.android.floating

data class FloatingPrompterActions(
    val pausePlayback: () -> Unit,
    val moveBy: (Int, Int) -> Unit,
    val transformBy: (Int, Int, Float) -> Unit,
    val openAppAndClose: () -> Unit,
    val persistLayout: () -> Unit,
)
