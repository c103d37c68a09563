/*
 * Runs the speech pipeline on audio played through Robolectric's ShadowAudioRecord. The first test
 * plays synthesized speech of the first line and polls SpeechTrackingService until its active line
 * becomes 1. It captures the cursor and transcript before stopping the service. The second test
 * plays silence and restarts the engine once, from its own reader thread, on SpeechEnded. It then
 * counts the live threads with the reader's name. clearAudio removes the audio source after each
 * test.
 */
package com.elteren.feishuteleprompter.android.domain.follow

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.asr.SherpaNcnnSpeechRecognitionEngine
import com.elteren.feishuteleprompter.android.asr.SpeechRecognitionEvent
import com.elteren.feishuteleprompter.android.asr.SpeechRuntimeProfile
import com.elteren.feishuteleprompter.android.di.AppModule
import com.elteren.feishuteleprompter.android.util.FollowTraceLogger
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/**
 * From real audio: espeak-ng speaks the first script line into a WAV, sox makes it 16 kHz mono
 * 16-bit, Robolectric's AudioRecord plays it to the engine AppModule provides, whose recognizer hands it to
 * pocketsphinx; SpeechTrackingService must move the cursor through the line into the next one.
 */
@RunWith(RobolectricTestRunner::class)
class SpeechFollowFromAudioTest {
    /**
     * Holds the two WAV files speak() writes, and is deleted after each test.
     */
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * Without this, a later test in the same run could read this test's audio source.
     */
    @After
    fun clearAudio() = ShadowAudioRecord.clearSource()

    @Test
    fun spokenLineMovesCursorAndScrollsToNextLine() {
        val script = listOf("We worked hard on the new product launch", "Thank you all for coming today")
        val pcm = speak(script[0])
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Kept across calls, so each read continues where the last stopped. Once the speech
            // runs out, it yields zeros.
            private var position = 0

            // Plays the speech, then silence, at the pace a blocking device read would.
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                for (i in 0 until size) data[offset + i] = if (position < pcm.size) pcm[position++] else 0
                // Sleeps for as long as the samples would last at 16 kHz. For example, 1600
                // samples take 100 ms.
                Thread.sleep(size * 1000L / 16000)
                return size
            }
        })
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // AppModule's provider receives the sherpa engine, so the service runs on whatever engine
        // that provider returns.
        val engine = AppModule.provideSpeechRecognitionEngine(SherpaNcnnSpeechRecognitionEngine(context))
        val service = SpeechTrackingService(engine, FollowTraceLogger(context))

        service.start(script)
        // Polls every 100 ms for up to 30 s. The cursor and transcript are read before stop(),
        // while the state is still live.
        val deadline = System.currentTimeMillis() + 30_000
        while (service.activeLine.value != 1 && System.currentTimeMillis() < deadline) Thread.sleep(100)
        val cursor = service.cursor.value
        val transcript = service.transcript.value
        service.stop()

        // The transcript goes into the failure message, so a miss shows what was recognized.
        assertTrue("heard: $transcript", transcript.contains("product"))
        assertEquals(1, service.activeLine.value)
        assertEquals(FollowScrollRequest(line = 1), service.scrollTarget.value)
        // A global index past the first line's length puts the cursor inside the second line.
        assertTrue(cursor!!.globalCharIndex > script[0].length)
    }

    @Test
    fun restartFromAnEventOnTheRecordingThreadLeavesOneReader() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                data.fill(0, offset, offset + size) // silence: an endpoint after 2 s
                Thread.sleep(size * 1000L / 16000)
                return size
            }
        })
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val engine = SherpaNcnnSpeechRecognitionEngine(context)
        val restarted = AtomicBoolean(false)
        // Restarts only once, through compareAndSet. It reacts only when SpeechEnded arrives on
        // the thread named READER, so stop() and start() run on the reader thread itself.
        engine.onEvent = { event ->
            if (event == SpeechRecognitionEvent.SpeechEnded && Thread.currentThread().name == READER && restarted.compareAndSet(false, true)) {
                engine.stop()
                engine.start(emptyList(), SpeechRuntimeProfile.FOLLOW_ONLY)
            }
        }
        // A script is not given, and FOLLOW_ONLY is the profile for both the first start and the
        // restart.
        engine.start(emptyList(), SpeechRuntimeProfile.FOLLOW_ONLY)
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for the restart. The next 500 ms give a replaced reader time to finish
        // before the threads are counted.
        while (!restarted.get() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(500)
        // Counts live threads by name, so exactly one means the old reader ended and one new
        // reader is running.
        val readers = Thread.getAllStackTraces().keys.count { it.name == READER && it.isAlive }
        engine.stop()
        assertTrue(restarted.get())
        assertEquals(1, readers)
    }

    /**
     * Synthesizes text with espeak-ng at 150 words per minute, then converts it with sox to 16 kHz
     * mono 16-bit signed PCM. It then walks the WAV's RIFF chunks to the "data" chunk and returns
     * its samples.
     */
    private fun speak(text: String): ShortArray {
        val spoken = File(temp.root, "spoken.wav")
        val wav = File(temp.root, "16k.wav")
        run("espeak-ng", "-v", "en-us", "-s", "150", "-w", spoken.path, text)
        // -R seeds sox's dither with a fixed number, so every run hands pocketsphinx the same samples.
        run("sox", "-R", spoken.path, "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", wav.path)
        val bytes = ByteBuffer.wrap(wav.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF header takes 12 bytes: the "RIFF" tag, a 4-byte size and the "WAVE" tag. The
        // first chunk starts after it.
        var chunk = 12
        // Each chunk is a 4-byte tag, a 4-byte little-endian length and its body. For example, a
        // 16-byte "fmt " chunk at 12 moves the scan to 12 + 8 + 16 = 36.
        while (String(bytes.array(), chunk, 4, Charsets.US_ASCII) != "data") chunk += 8 + bytes.getInt(chunk + 4)
        // The data length is in bytes, and each 16-bit sample takes two.
        val samples = ShortArray(bytes.getInt(chunk + 4) / 2)
        bytes.position(chunk + 8)
        bytes.asShortBuffer().get(samples)
        return samples
    }

    /**
     * Merges stderr into stdout and reads all output before waitFor, so the process cannot stall
     * on a full pipe. A nonzero exit fails with the output as the message.
     */
    private fun run(vararg command: String) {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        assertEquals(output, 0, process.waitFor())
    }

    private companion object {
        /**
         * The restart test matches threads by this name, so it has to equal the name the engine
         * gives its reader thread.
         */
        const val READER = "sherpa-ncnn-asr"
    }
}
