package com.elteren.feishuteleprompter.android

import android.os.Bundle
import androidx.activity.compose.setContent
import com.elteren.feishuteleprompter.android.ui.theme.FeishuTeleprompterTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Launcher activity; its whole content is the Compose app.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            FeishuTeleprompterTheme {
                MainApp()
            }
        }
    }
}
