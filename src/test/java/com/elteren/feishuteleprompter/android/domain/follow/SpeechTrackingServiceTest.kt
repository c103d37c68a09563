/*
 * Tests SpeechTrackingService against a fake recognition engine whose onEvent callback the tests
 * call directly to feed partial transcripts. The service works off the test thread, so every check
 * polls its state flows (transcript, status, cursor, lastCommand) until they settle. Each test
 * first waits for the engine's start count, then dereferences onEvent with !!, so the callback
 * must be installed by then. The tests cover voice-command detection and its repeat guard, manual
 * line jumps, a script with nothing readable, and ordering under a burst of partials.
 */
package com.elteren.feishuteleprompter.android.domain.follow

import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.asr.SpeechRecognitionEngine
import com.elteren.feishuteleprompter.android.asr.SpeechRecognitionEvent
import com.elteren.feishuteleprompter.android.asr.SpeechRuntimeProfile
import com.elteren.feishuteleprompter.android.util.FollowTraceLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeechTrackingServiceTest {
    private val engine = HeardEngine()
    private lateinit var service: SpeechTrackingService

    @Before
    fun setUp() {
        // A new service per test over the shared fake engine, with a real FollowTraceLogger on
        // Robolectric's application context.
        service = SpeechTrackingService(engine, FollowTraceLogger(ApplicationProvider.getApplicationContext()))
    }

    @Test
    fun commandsComeOnlyFromPartialsThatReadNoScriptAndNotTwiceInARow() {
        service.start(listOf("今天天气很好", "明天见"))
        // start returns before the engine is started, so the test waits until the fake has counted
        // exactly one start.
        awaitUntil { engine.starts == 1 }

        hear("今天下一页", status = "当前行校准中") // script words moved the cursor: not a command
        assertEquals(VoiceCommandDetail.EMPTY, service.lastCommand.value)
        // The detail's position is 6 because the matched 下一页 is the second occurrence: 今0 天1 下2 一3
        // 页4 ，5 下6.
        hear("今天下一页，下一页", status = "语音命令：下一页")
        assertEquals(VoiceCommandDetail("page_down", "下一页", 1, 6, "page_down:下一页"), service.lastCommand.value)
        hear("今天下一页，下一页啊", status = "当前行校准中") // same command again within 1.4 s

        service.moveToLine(1, 0)
        assertEquals(1, engine.resets)
        assertEquals(FollowCursor(1, 0, 8, 8, 0, 0.0, "android-line-manual", true), service.cursor.value)
        assertNull(service.scrollTarget.value)
    }

    @Test
    fun scriptWithNothingReadableDoesNotStartListening() {
        // Only punctuation and a blank line, so the service reports the empty-script status
        // instead of listening.
        service.start(listOf("……", " "))
        assertEquals("文稿没有可跟读内容", service.status.value)
        // Gives a start that runs off the test thread time to happen, so the zero count below
        // means something.
        Thread.sleep(200)
        assertEquals(0, engine.starts)
    }

    @Test
    fun partialsInQuickSuccessionAreHandledInOrder() {
        // Twenty distinct characters, so the cursor's final global index is 20.
        val script = "甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉"
        service.start(listOf(script))
        awaitUntil { engine.starts == 1 }
        repeat(10) {
            service.moveToLine(0)
            // Fires twenty partials back to back, each one character longer, without waiting
            // between them; any reordering would leave the cursor short of 20.
            script.indices.forEach { engine.onEvent!!(SpeechRecognitionEvent.Partial(script.take(it + 1))) }
            awaitUntil { service.transcript.value == script }
            Thread.sleep(50)
            assertEquals(20, service.cursor.value!!.globalCharIndex) // every third character moved it on
        }
    }

    /**
     * Sends one partial and waits until both transcript and status match, then rechecks after 50
     * ms; the spoken text is the failure message.
     */
    private fun hear(text: String, status: String) {
        engine.onEvent!!(SpeechRecognitionEvent.Partial(text))
        awaitUntil { service.transcript.value == text && service.status.value == status }
        Thread.sleep(50) // nothing later in the same event may change it
        assertEquals(text, status, service.status.value)
    }

    /**
     * Polls every 10 ms for at most 5 s, and the failure message carries the current status.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "status ${service.status.value}" }
            Thread.sleep(10)
        }
    }

    /**
     * Records start and reset calls and does nothing else, so only the events the tests send reach
     * the service.
     */
    private class HeardEngine : SpeechRecognitionEngine {
        override var onEvent: ((SpeechRecognitionEvent) -> Unit)? = null
        /**
         * Volatile because awaitUntil reads it on the test thread while start may run on another
         * one.
         */
        @Volatile var starts = 0
        var resets = 0
        override fun start(contextualStrings: List<String>, profile: SpeechRuntimeProfile) { starts++ }
        override fun stop() = Unit
        override fun resetStream() { resets++ }
        override fun acceptWaveform(samples: FloatArray) = Unit
        override val isEndpoint = false
        override fun resultText() = ""
    }
}
