/*
 * Drives MainActivity through the compose rule. Each test stores prompter settings first, then
 * creates a script through the library's add dialog and inspects the reader: the first ScrollView
 * in the window, whose first child TextView holds the script. The tests cover annotation hiding,
 * recolouring from the settings panel, constant-speed scrolling after a countdown (with and
 * without loop), voice commands sent straight to PrompterViewModel, the follow toggle's status,
 * and dragging the narrowed shooting stage. Two clocks are in play: the compose main clock drives
 * the countdown, while Robolectric's paused main looper, advanced by idle, drives the scrolling
 * and the view model.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elteren.feishuteleprompter.android.MainActivity
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings
import com.elteren.feishuteleprompter.android.domain.follow.VoiceCommandParser
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrompterScreenTest {
    @get:Rule(order = 0)
    val backend = BackendStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val store get() = PrompterSettingsStore(compose.activity.applicationContext)

    private fun settings(change: (PrompterSettings) -> PrompterSettings) = runBlocking { store.update { change(it) } }

    private fun stored() = runBlocking { store.settings.first() }

    /** Creates the script through the library's add dialog, which opens it in the prompter. */
    private fun openScript(content: String) {
        compose.onNodeWithText("添加").performClick()
        compose.onNodeWithText("请输入标题").performTextInput("提词")
        compose.onNodeWithText("请输入台词内容").performTextInput(content)
        compose.onNodeWithText("确定").performClick()
        // Opening counts as done once a reader exists and shows non-empty text, within 5 s.
        compose.waitUntil(5_000) { readerOrNull()?.let { text(it).isNotEmpty() } == true }
    }

    private fun readerOrNull(): ScrollView? {
        // Searches the window's view tree depth-first and returns the first ScrollView in child
        // order, or null while none is attached.
        fun find(view: View): ScrollView? = view as? ScrollView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        return find(compose.activity.window.decorView)
    }

    private fun text(reader: ScrollView) = (reader.getChildAt(0) as TextView).text

    /**
     * Gives the largest scrollY the reader can reach, content height minus viewport height: 3,000
     * px of text in a 1,000 px reader gives 2,000.
     */
    private fun maxScroll(reader: ScrollView) = reader.getChildAt(0).height - reader.height

    /**
     * Moves the paused main looper's clock forward by millis and runs every task that falls due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets the app's background work (Room, DataStore, engine) and the main looper run until [condition]. */
    private fun await(condition: () -> Boolean) {
        // Checks the condition first, so one already met costs nothing. Otherwise each round
        // sleeps 50 ms of real time for background threads and runs 200 ms of looper time. After
        // 100 rounds (about 5 s real and 20 s looper) it fails.
        repeat(100) {
            if (condition()) return
            Thread.sleep(50)
            idle(200)
        }
        throw AssertionError("condition not met")
    }

    @Test
    fun documentOpensWithItsLinesAndAnnotationLinesHidden() {
        settings { it.copy(hideAnnotations = true) }
        openScript("【镜头：近景】\n大家好\n画面：产品特写\n今天讲三件事")
        // Only the two spoken lines remain, joined by a newline; the 【镜头…】 line and the 画面： line
        // are dropped.
        assertEquals("大家好\n今天讲三件事", text(readerOrNull()!!).toString())
        compose.onNodeWithText("提词").assertExists()
    }

    @Test
    fun panelSettingIsStoredAndRecoloursTheReader() {
        settings { it.copy(textColorKey = "white", backgroundColorKey = "black") }
        openScript("大家好\n今天讲三件事")
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("背景:white").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(5_000) { stored().backgroundColorKey == "white" }
        // A white background re-derives the text colour as black.
        assertEquals("black", stored().textColorKey)
        compose.waitForIdle()
        val spans = (text(readerOrNull()!!) as Spanned).let { it.getSpans(0, it.length, ForegroundColorSpan::class.java) }
        // Only the low 24 bits are compared, so alpha is ignored: for black, 0xFF000000 and
        // 0xFFFFFF gives 0, whatever the alpha.
        assertEquals(readerTextColor("black") and 0xFFFFFF, spans.first().foregroundColor and 0xFFFFFF)
    }

    private val longScript = (1..40).joinToString("\n") { "这是第${it}句需要匀速滚动的台词内容" }

    @Test
    fun constantSpeedStartsAfterCountdownScrollsAndStopsAtTheEnd() {
        settings { it.copy(countdownSeconds = 2, speed = 6000.0, loopEnabled = false) }
        openScript(longScript)
        val reader = readerOrNull()!!
        compose.onNodeWithText("开始").performClick()
        // The countdown follows the compose main clock. 2 shows at once, 1 shows after one second,
        // and the node is gone after the second second.
        compose.onNodeWithTag("countdown").assertTextEquals("2")
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithTag("countdown").assertTextEquals("1")
        // Half a second of looper time during the countdown must leave the reader at the top.
        idle(500)
        assertEquals(0, reader.scrollY)
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithTag("countdown").fetchSemanticsNodes().isEmpty())
        // The reader stops within 1 px of the end and stays there.
        idle(15_000)
        val end = reader.scrollY
        assertTrue(end >= maxScroll(reader) - 1)
        idle(1_000)
        assertEquals(end, reader.scrollY)
    }

    /**
     * Thrown from the scroll listener only to end waitForIdle.
     */
    private class Wrapped : RuntimeException()

    @Test
    fun constantSpeedLoopsWhenLoopIsSet() {
        settings { it.copy(countdownSeconds = 1, speed = 6000.0, loopEnabled = true) }
        openScript(longScript)
        val reader = readerOrNull()!!
        // A looping reader never goes idle: the jump back to the top ends the test's wait.
        reader.setOnScrollChangeListener { _, _, y, _, oldY ->
            if (y == 0 && oldY >= maxScroll(reader) - 1) throw Wrapped()
        }
        compose.onNodeWithText("开始").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        /**
         * The listener's exception must come out of waitForIdle; a normal return or any other
         * exception fails the test.
         */
        assertTrue(runCatching { compose.waitForIdle() }.exceptionOrNull() is Wrapped)
    }

    @Test
    fun voiceCommandsMoveTheLineAndSwitchTheEyeGuide() {
        settings { it.copy(eyeGuideEnabled = true) }
        openScript((1..8).joinToString("\n") { "台词第${it}句" })
        // Same singleton service as the screen's view model; this one loads the first document.
        val viewModel = ViewModelProvider(compose.activity)[PrompterViewModel::class.java]
        // Keeps uiState collected on the view model's own scope, so its value follows the loaded
        // document and settings.
        viewModel.viewModelScope.launch { viewModel.uiState.collect {} }
        await { viewModel.uiState.value.lines.size == 8 }
        viewModel.resetPromptProgressToStart()
        val service = viewModel.speechTrackingService
        fun say(phrase: String): Int? {
            viewModel.handleVoiceCommand(VoiceCommandParser.parse(phrase), pageLines = 3)
            idle(50)
            return service.activeLine.value
        }
        assertEquals(1, say("下一行"))
        assertEquals(7, say("快进两页"))
        assertEquals(4, say("上一页"))
        assertEquals(3, say("上一段"))
        assertEquals(7, say("跳到结尾"))
        assertEquals(0, say("回到开头"))
        say("关闭眼神线")
        // The view model reads the guide from its own state, so that must catch up before the next command.
        await { !stored().eyeGuideEnabled && !viewModel.uiState.value.settings.eyeGuideEnabled }
        say("打开眼神线")
        // Turning the guide back on only has to reach the store.
        await { stored().eyeGuideEnabled }
    }

    @Test
    fun followToggleShowsTheServiceStatus() {
        openScript("hello world\nthis is a test")
        val service = ViewModelProvider(compose.activity)[PrompterViewModel::class.java].speechTrackingService
        // Tapping the follow toggle must put the service's status on screen as text. The condition
        // needs the status to be non-empty, since an empty string would prove nothing.
        compose.onNodeWithTag("aiFollow").performClick()
        await {
            val status = service.status.value
            status.isNotEmpty() && compose.onAllNodesWithText(status).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun shootingStageMovesWithTheFingerOnceItIsNarrowed() {
        openScript("大家好\n今天讲三件事")
        compose.onNodeWithText("拍摄").performClick()
        val move = compose.onNodeWithContentDescription("移动")
        move.performTouchInput { click() } // the handle is in use before the stage is narrowed
        // Swiping the resize handle 200 px to the left narrows the stage, which leaves free space
        // for the move handle.
        compose.onNodeWithContentDescription("缩放").performTouchInput { swipe(center, center - Offset(200f, 0f)) }
        val left = move.getUnclippedBoundsInRoot().left
        move.performTouchInput { swipe(center, center + Offset(40f, 0f)) }
        // The drag is measured against the free space the narrowed stage leaves, so it does not
        // jump to the far edge.
        val moved = move.getUnclippedBoundsInRoot().left - left
        // The drag is 40 px while the bound is 40 dp, so at any density of 1 or more, a move that
        // follows the finger fully still passes.
        assertTrue("$moved", moved > 0.dp && moved <= 40.dp)
    }
}
