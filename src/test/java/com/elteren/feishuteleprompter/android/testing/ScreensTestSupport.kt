package com.elteren.feishuteleprompter.android.testing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore
import kotlinx.coroutines.runBlocking

/** Small helpers of the library, calendar and editor tests. */

/** Waits until [condition] holds, letting the main looper (view-model coroutines) run in between. */
fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(15_000) { waitForIdle(); condition() }

fun ComposeTestRule.awaitText(text: String, present: Boolean = true) =
    await { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }

/** Text of the classic views on screen: the prompter draws its script in a TextView. */
fun ComponentActivity.viewText(): String = buildString {
    fun walk(view: View) {
        if (view is TextView) appendLine(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(window.decorView)
}

/** A view model made by the activity's Hilt factory, over the app's own singletons. */
inline fun <reified VM : ViewModel> ComponentActivity.hiltViewModel(): VM = ViewModelProvider(this)[VM::class.java]

/** Sets the locally stored Feishu fields (DataStore state outlives a test). */
fun storeFeishuConfig(appId: String = "", appSecret: String = "", driveFolderUrl: String = "") {
    val store = FeishuSyncConfigStore(ApplicationProvider.getApplicationContext())
    runBlocking {
        store.update(store.current().copy(appId = appId, appSecret = appSecret, driveFolderUrl = driveFolderUrl))
    }
}

fun storedFeishuConfig(): FeishuSyncConfigStore.FeishuSyncConfig =
    runBlocking { FeishuSyncConfigStore(ApplicationProvider.getApplicationContext()).current() }
