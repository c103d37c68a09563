/*
 * Restores light system bars when the prompter's disposable effect ends. The status bar becomes
 * white, the navigation bar transparent, and bar icons are set for a light background; a null
 * window makes this a no-op.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import android.graphics.Color
import android.os.Build
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

internal class PrompterSystemBarsDisposable(
    private val window: Window?
) : DisposableEffectResult {
    override fun dispose() {
        window?.run {
            // 提词器页面离开时恢复浅色系统栏。
            statusBarColor = Color.WHITE
            navigationBarColor = Color.TRANSPARENT
            // The navigation bar divider color exists only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                navigationBarDividerColor = Color.TRANSPARENT
            }
            // Contrast enforcement exists from API 29, and turning it off leaves the transparent
            // navigation bar without an added scrim.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isNavigationBarContrastEnforced = false
            }
            // Light appearance flags request dark icons for the light bars.
            WindowInsetsControllerCompat(this, decorView).apply {
                isAppearanceLightStatusBars = true
                isAppearanceLightNavigationBars = true
            }
        }
    }
}
