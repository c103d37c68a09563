/*
 * Checks that Robolectric starts the app's own Application class and resolves both the app's
 * strings and strings shipped inside the Compose UI and Material3 libraries.
 */
package com.elteren.feishuteleprompter.android

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourceHarnessTest {
    @Test
    fun appContextResolvesAppAndLibraryResources() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertTrue(context is TeleprompterApplication)
        assertEquals("飞书提词器", context.getString(R.string.app_name))
        // This pins the exact generated id, so the test fails whenever the build assigns app_name
        // a different id.
        assertEquals(0x7f100020, R.string.app_name)
        assertEquals("Close navigation menu", context.getString(androidx.compose.ui.R.string.close_drawer))
        assertEquals(
            "Dismiss bottom sheet",
            context.getString(androidx.compose.material3.R.string.m3c_bottom_sheet_dismiss_description),
        )
    }
}
