/*
 * Starts the floating prompter the way the app does and drives it through its overlay. A script is
 * created in the library dialog, which opens the prompter. The prompter's floating button is
 * clicked and the service intent it sent is captured. Robolectric then builds and starts the
 * service with that intent. The overlay is a ComposeView added to the shadow window manager, and
 * the tests read its LayoutParams, the stored settings and the service's speech tracking to check
 * layout, persistence, line alignment and the double-tap exit.
 */
package com.elteren.feishuteleprompter.android.floating

import android.app.Application
import android.view.WindowManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.MainActivity
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The floating prompter as the prompter screen starts it, driven through gestures on its overlay. */
@RunWith(RobolectricTestRunner::class)
class FloatingTeleprompterServiceTest {
    /**
     * Order 0 so the backend stub runs and its URL is stored before the activity rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val backend = BackendStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The Robolectric application, used to read the services and activities it recorded as
     * started.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // Creates a script from the library's add dialog, which opens the prompter, then starts the
    // floating prompter there and runs the service with the intent the prompter sent.
    private fun startFromPrompter(): ServiceController<FloatingTeleprompterService> {
        // 添加 opens the add dialog, and confirming it opens the prompter on the new script.
        compose.onNodeWithText("添加").performClick()
        compose.onNode(hasSetTextAction() and hasText("请输入标题")).performTextInput("悬浮稿")
        // The middle 【镜头1】 line is the annotation the overlay is expected to hide.
        compose.onNode(hasSetTextAction() and hasText("请输入台词内容")).performTextInput("第一句台词\n【镜头1】特写\n第二句台词")
        compose.onNodeWithText("确定").performClick()
        // The floating button becomes enabled only after the prompter has loaded, so the test
        // waits before clicking it.
        compose.waitUntil(5000) {
            compose.onAllNodes(hasTestTag("floatingPrompter") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        // Grants Robolectric's overlay permission before the click.
        ShadowSettings.setCanDrawOverlays(true)
        compose.onNodeWithTag("floatingPrompter").performClick()
        // Robolectric only records the started service, so the test takes that intent and runs the
        // service itself.
        val intent = shadowOf(app).nextStartedService
        assertEquals(FloatingTeleprompterService::class.java.name, intent.component?.className)
        // create, then onStartCommand with flags 0 and start id 1.
        val controller = Robolectric.buildService(FloatingTeleprompterService::class.java, intent).create().startCommand(0, 1)
        compose.waitUntil(5000) { compose.onAllNodes(hasText("第一句台词")).fetchSemanticsNodes().isNotEmpty() }
        return controller
    }

    /**
     * The prompter screen draws its script in a classic TextView, so the only Compose root holding
     * this text is the overlay.
     */
    private fun overlay(): SemanticsNodeInteraction = compose.onNode(isRoot() and hasAnyDescendant(hasText("第一句台词")))

    /**
     * Views the service added through the shadow window manager, narrowed to the overlay's
     * ComposeView.
     */
    private fun overlayViews(service: FloatingTeleprompterService) =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views.filterIsInstance<ComposeView>()

    @Test
    fun startFromPrompterShowsScriptLinesWithoutAnnotations() {
        val service = startFromPrompter().get()
        assertEquals(1, overlayViews(service).size)
        compose.onNodeWithText("第二句台词").assertExists()
        compose.onNodeWithText("【镜头1】特写").assertDoesNotExist()
    }

    @Test
    fun dragAndPinchPersistTheOverlayLayout() {
        val service = startFromPrompter().get()
        // Kept as a reference; the asserts after the gestures read this same object again.
        val params = overlayViews(service).single().layoutParams as WindowManager.LayoutParams
        val start = Triple(params.x, params.y, params.width)
        // A drag of 120 px right and 80 px down should raise both x and y.
        overlay().performTouchInput { swipe(center, center + Offset(120f, 80f)) }
        overlay().performTouchInput {
            // Both fingers move from 150 px to 20 px either side of centre, a pinch-in that should
            // narrow the window.
            pinch(center - Offset(150f, 0f), center - Offset(20f, 0f), center + Offset(150f, 0f), center + Offset(20f, 0f))
        }
        compose.waitForIdle()
        assertTrue(params.x > start.first && params.y > start.second && params.width < start.third)
        // Height follows width at 4:3 in integer math, e.g. width 300 gives height 400.
        assertEquals(params.width * 4 / 3, params.height)
        // The layout is saved asynchronously, so the loop idles the main looper and rereads
        // DataStore until all four stored values equal the window's.
        compose.waitUntil(5000) {
            ShadowLooper.idleMainLooper()
            val stored = runBlocking { service.settingsStore.settings.first() }
            listOf(stored.floatingX, stored.floatingY, stored.floatingWidth, stored.floatingHeight) ==
                listOf(params.x, params.y, params.width, params.height)
        }
    }

    @Test
    fun eachFollowedLineIsBroughtToTheSameGuideHeight() {
        val tracking = startFromPrompter().get().speechTrackingService
        fun bottom(text: String): Float {
            // Three one-second idles of the main looper let scrolling toward the followed line
            // finish before its bounds are read.
            repeat(3) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
            return compose.onNodeWithText(text).getUnclippedBoundsInRoot().bottom.value
        }
        tracking.resetProgress(listOf("第一句台词", "第二句台词")) // follows line 0
        val guide = bottom("第一句台词")
        tracking.moveToLine(1)
        // The two lines' bottoms may differ by up to 2 px.
        assertEquals(guide, bottom("第二句台词"), 2f) // the alignment's dead band
    }

    @Test
    fun doubleTapOpensTheAppAndClosesTheOverlay() {
        val controller = startFromPrompter()
        // Clears earlier recorded activities so the next one is the launch caused by the double
        // tap.
        shadowOf(app).clearNextStartedActivities()
        overlay().performTouchInput { doubleClick() }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The overlay stops its own service on a double tap.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // After onDestroy the shadow window manager must hold no overlay view.
        controller.destroy()
        assertTrue(overlayViews(controller.get()).isEmpty())
    }
}
