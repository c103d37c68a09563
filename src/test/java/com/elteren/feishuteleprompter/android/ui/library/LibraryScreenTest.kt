/*
 * Runs library jobs through MainActivity against the backend stub. The jobs are creating a
 * document, searching and filtering, deleting, and syncing from a Feishu drive folder. Local
 * documents are made through LibraryViewModel, and Feishu settings through CalendarViewModel's
 * form logic, to skip the dialogs. Sync reads text files that the test writes into the stub's
 * drive folder, and a delete is then checked against the stub's document list.
 */
package com.elteren.feishuteleprompter.android.ui.library

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.elteren.feishuteleprompter.android.MainActivity
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import com.elteren.feishuteleprompter.android.testing.await
import com.elteren.feishuteleprompter.android.testing.awaitText
import com.elteren.feishuteleprompter.android.testing.viewText
import com.elteren.feishuteleprompter.android.testing.hiltViewModel
import com.elteren.feishuteleprompter.android.testing.storeFeishuConfig
import com.elteren.feishuteleprompter.android.testing.storedFeishuConfig
import com.elteren.feishuteleprompter.android.ui.calendar.CalendarViewModel
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Library jobs from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LibraryScreenTest {
    @get:Rule(order = 0)
    val backend = BackendStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Creates a local document and waits until the list shows its title.
     */
    private fun createLocal(title: String, content: String) {
        compose.activity.hiltViewModel<LibraryViewModel>().createDocument(title, content)
        compose.awaitText(title)
    }

    @Test
    fun createOpensPrompterOnNewDocument() {
        compose.onNodeWithText("添加").performClick()
        // Confirm stays disabled while title and content are empty.
        compose.onNodeWithText("确定").assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("请输入标题")).performTextInput("开场白")
        compose.onNode(hasSetTextAction() and hasText("请输入台词内容")).performTextInput("大家好欢迎收看")
        compose.onNodeWithText("确定").assertIsEnabled().performClick()
        compose.await { compose.activity.viewText().contains("大家好欢迎收看") }
        compose.onNodeWithText("开场白").assertExists()
    }

    @Test
    fun searchAndFilterNarrowTheList() {
        createLocal("Alpha 开场", "第一段")
        createLocal("Beta 结尾", "第二段")
        // Lower-case alpha still finds Alpha 开场, so the search ignores case here.
        compose.onNode(hasSetTextAction() and hasText("搜索我的台词")).performTextInput("alpha")
        compose.awaitText("Beta 结尾", present = false)
        compose.onNodeWithText("Alpha 开场").assertExists()
        // The search field is found by its typed text, since the placeholder is no longer shown.
        compose.onNode(hasSetTextAction() and hasText("alpha")).performTextClearance()
        compose.awaitText("Beta 结尾")
        // The Feishu filter hides both local documents, and the local filter brings them back.
        compose.onNodeWithText("飞书").performClick()
        compose.awaitText("Alpha 开场", present = false)
        compose.onNodeWithText("Beta 结尾").assertDoesNotExist()
        compose.onNodeWithText("本地").performClick()
        compose.awaitText("Alpha 开场")
    }

    @Test
    fun deleteAsksThenRemoves() {
        createLocal("待删除的台词", "内容")
        // The icon opens a confirmation; the 删除 text below is the dialog's button, not the icon's
        // description.
        compose.onNodeWithContentDescription("删除").performClick()
        compose.onNodeWithText("删除台词").assertExists()
        compose.onNodeWithText("删除").performClick()
        compose.awaitText("待删除的台词", present = false)
    }

    @Test
    fun syncWithoutConfigOpensCalendarFeishuSettings() {
        // With blank Feishu fields, sync sends the user to the calendar's settings form.
        storeFeishuConfig()
        compose.onNodeWithText("同步飞书文档").performClick()
        compose.awaitText("飞书同步设置")
    }

    @Test
    fun syncWithConfigBringsFolderInAndFeishuDeleteReachesStandIn() {
        // Configured through the calendar's form logic (local store + stand-in) while the folder is still empty.
        storeFeishuConfig(appId = "pending")
        val calendar = compose.activity.hiltViewModel<CalendarViewModel>()
        // Save only once the view model holds the stored config (it carries the stand-in's URL over).
        compose.await { calendar.uiState.value.feishuConfigForm.appId == "pending" }
        calendar.updateFeishuConfigForm {
            copy(appId = "cli_test", appSecret = "secret", driveFolderUrl = "file:" + backend.driveFolder.path)
        }
        calendar.saveFeishuSettings()
        // Waits for the new ID in DataStore and for the form to finish saving, so the stub is
        // configured before files appear.
        compose.await { storedFeishuConfig().appId == "cli_test" && !calendar.uiState.value.isSavingFeishuConfig }
        val now = System.currentTimeMillis()
        // 甲稿 is modified now and 乙稿 ten days ago, which orders 甲稿 first.
        File(backend.driveFolder, "甲稿.txt").apply { writeText("甲的台词") }.setLastModified(now)
        File(backend.driveFolder, "乙稿.txt").apply { writeText("乙的台词") }
            .setLastModified(now - TimeUnit.DAYS.toMillis(10))

        compose.onNodeWithText("同步飞书文档").performClick()
        compose.awaitText("甲稿")
        compose.awaitText("乙稿")
        // Expects a 7天前 age label among the synced cards.
        compose.onNodeWithText("7天前").assertExists()

        // Newest first: the first card's delete belongs to 甲稿.
        compose.onAllNodesWithContentDescription("删除")[0].performClick()
        compose.onNodeWithText("删除").performClick()
        compose.awaitText("甲稿", present = false)
        // After the delete, the stub's documents list keeps 乙稿 and no longer lists 甲稿.
        val remote = URL(backend.baseUrl + "api/documents").readText()
        assertTrue(remote, remote.contains("乙稿"))
        assertEquals(false, remote.contains("甲稿"))
    }
}
