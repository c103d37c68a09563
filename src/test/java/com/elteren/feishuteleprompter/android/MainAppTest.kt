/*
 * UI tests of the main activity against the backend stub. The first checks that switching from the
 * library tab to the calendar tab and back keeps the text typed into the library's input. The
 * second checks that adding a script and confirming it opens a screen with no bottom bar.
 */
package com.elteren.feishuteleprompter.android

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainAppTest {
    /**
     * The stub rule must wrap the activity rule so the backend is up before MainActivity starts.
     */
    @get:Rule(order = 0)
    val backend = BackendStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun bottomBarSwitchesTabsAndKeepsLibraryState() {
        compose.onNodeWithText("我的台词").assertExists()
        // onNode requires exactly one match, so the library screen must have a single text-input
        // node.
        compose.onNode(hasSetTextAction()).performTextInput("晨会")

        compose.onNodeWithContentDescription("日历").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("上个月").assertExists()
        compose.onNodeWithText("我的台词").assertDoesNotExist()

        compose.onNodeWithContentDescription("台词库").performClick()
        compose.waitForIdle()
        // The text typed before leaving the tab must still be there after coming back.
        compose.onNode(hasSetTextAction()).assert(hasText("晨会"))
    }

    @Test
    fun prompterHidesBottomBar() {
        compose.onNodeWithText("添加").performClick()
        compose.onNodeWithText("请输入标题").performTextInput("开场白")
        compose.onNodeWithText("请输入台词内容").performTextInput("大家好")
        compose.onNodeWithText("确定").performClick()
        // waitUntil polls until the library tab's icon is gone, and it throws if that takes longer
        // than 5 s.
        compose.waitUntil(5_000) {
            compose.onAllNodesWithContentDescription("台词库").fetchSemanticsNodes().isEmpty()
        }
        // The calendar tab's icon is gone as well, which confirms the whole bar is hidden rather
        // than just one item.
        assertEquals(0, compose.onAllNodesWithContentDescription("日历").fetchSemanticsNodes().size)
    }
}
