/*
 * Disposal result that restores the window's status and navigation bar colors and switches both
 * bars back to light appearance when the screen leaves composition. It does nothing when window or
 * controller is null.
 */
package com.elteren.feishuteleprompter.android.ui.preview

import android.graphics.Color
import android.view.Window

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

internal class SystemBarsRestoreEffect(
    private val window: Window?,
    private val controller: WindowInsetsControllerCompat?,
    private val oldStatusBar: Int?,
    private val oldNavigationBar: Int?
) : DisposableEffectResult {
    override fun dispose() {
        if (window != null && controller != null) {
            // Missing saved colors fall back to white for the status bar and transparent for the
            // navigation bar. Light appearance is set to true regardless of the earlier setting.
            window.statusBarColor = oldStatusBar ?: Color.WHITE
            window.navigationBarColor = oldNavigationBar ?: Color.TRANSPARENT
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        }
    }
}
