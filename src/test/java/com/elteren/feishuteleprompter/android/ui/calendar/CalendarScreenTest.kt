/*
 * Runs calendar jobs through MainActivity against the backend stub, starting from the bottom bar.
 * A document titled with today's month and day should mark today and show under the local
 * documents. Paging moves the header month, and the Feishu form must validate before it saves both
 * to the local store and to the stub. Dates come from the device clock, so every expected header
 * is computed from today.
 */
package com.elteren.feishuteleprompter.android.ui.calendar

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.elteren.feishuteleprompter.android.MainActivity
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import com.elteren.feishuteleprompter.android.testing.await
import com.elteren.feishuteleprompter.android.testing.awaitText
import com.elteren.feishuteleprompter.android.testing.viewText
import com.elteren.feishuteleprompter.android.testing.hiltViewModel
import com.elteren.feishuteleprompter.android.testing.storeFeishuConfig
import com.elteren.feishuteleprompter.android.testing.storedFeishuConfig
import com.elteren.feishuteleprompter.android.ui.library.LibraryViewModel
import java.net.URL
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Calendar jobs from the app's start, reached through the bottom bar. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CalendarScreenTest {
    /**
     * Order 0 so the stub's URL is stored before the activity starts.
     */
    @get:Rule(order = 0)
    val backend = BackendStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The test reads the real clock, so the header and title strings below are built from it.
     */
    private val today = LocalDate.now()

    /**
     * The bottom-bar calendar item is found by content description, and the header text shows the
     * calendar has opened on the current month.
     */
    private fun openCalendar() {
        compose.onNodeWithContentDescription("日历").performClick()
        compose.awaitText("%d年%d月".format(today.year, today.monthValue))
    }

    @Test
    fun documentTitledTodayMarksTheDayListsAndOpensPrompter() {
        // The title begins with the zero-padded month and day, which is how the calendar ties the
        // document to today.
        val title = "%02d%02d 彩排".format(today.monthValue, today.dayOfMonth)
        // Creates the document through the library view model instead of the add dialog.
        compose.activity.hiltViewModel<LibraryViewModel>().createDocument(title, "彩排的台词")
        compose.awaitText(title)
        openCalendar()
        compose.awaitText("本地文稿")
        compose.onNodeWithText(title).assertExists()
        // The grid's marking, as the calendar's view model computes it over the same store.
        val calendar = compose.activity.hiltViewModel<CalendarViewModel>()
        // Today's cell must reach the Accent style once the document is counted.
        compose.await { calendar.uiState.value.days.single { it.date == today }.style == CalendarDayStyle.Accent }
        // Scrolls to the title first, then opens it; the prompter's TextView must show the
        // content.
        compose.onNodeWithText(title).performScrollTo().performClick()
        compose.await { compose.activity.viewText().contains("彩排的台词") }
    }

    @Test
    fun pagingMonthsMovesTheGridAndKeepsTheHeader() {
        openCalendar()
        val next = today.plusMonths(1)
        val previous = today.minusMonths(1)
        // One step forward, then two back, ends one month before the current one.
        compose.onNodeWithText("下个月").performClick()
        compose.awaitText("%d年%d月".format(next.year, next.monthValue))
        compose.onNodeWithText("上个月").performClick()
        compose.onNodeWithText("上个月").performClick()
        compose.awaitText("%d年%d月".format(previous.year, previous.monthValue))
        // The header also shows the bare month number and the month enum's name.
        compose.onNodeWithText("${today.monthValue}月").assertExists()
        compose.onNodeWithText(today.month.name).assertExists()
    }

    @Test
    fun feishuFormValidatesThenSavesLocallyAndOnStandIn() {
        // Blanks the stored app ID, secret and folder, because DataStore state carries over from
        // earlier tests.
        storeFeishuConfig()
        openCalendar()
        compose.onNodeWithText("飞书同步").performClick()
        compose.awaitText("飞书同步设置")
        // Saving an empty form reports the first blank field, the App ID.
        compose.onNodeWithText("保存").performClick()
        compose.awaitText("请输入 App ID")
        // The stub reads this file: URL as the drive folder.
        val folder = "file:" + backend.driveFolder.path
        compose.onNode(hasSetTextAction() and hasText("App ID")).performTextInput("cli_form")
        compose.onNode(hasSetTextAction() and hasText("App Secret")).performTextInput("form-secret")
        compose.onNode(hasSetTextAction() and hasText("飞书文件夹 URL")).performTextInput(folder)
        compose.onNodeWithText("保存").performClick()
        // The dialog closing means the save finished.
        compose.awaitText("飞书同步设置", present = false)
        val local = storedFeishuConfig()
        assertEquals(listOf("cli_form", "form-secret", folder), listOf(local.appId, local.appSecret, local.driveFolderUrl))
        // The stub's config endpoint must echo what the form saved and report it as configured.
        val remote = JSONObject(URL(backend.baseUrl + "api/app/feishu-config").readText())
        assertEquals("cli_form", remote.getString("appId"))
        assertEquals(folder, remote.getString("driveFolderUrl"))
        assertTrue(remote.getBoolean("configured"))
    }
}
