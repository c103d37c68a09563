/*
 * Simulates a recognizer without audio. start turns the contextual strings into readable tokens
 * and, from a background coroutine, emits each growing prefix as a partial result and then a final
 * one. The running flag and job are shared by start, stop and resetStream: stop ends both, while
 * resetStream cancels only the job.
 */
package com.elteren.feishuteleprompter.android.asr

import com.elteren.feishuteleprompter.android.domain.follow.TextTools
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Singleton
class FakeSpeechRecognitionEngine @Inject constructor() : SpeechRecognitionEngine {
    override var onEvent: ((SpeechRecognitionEvent) -> Unit)? = null
    private var job: Job? = null
    /**
     * SupervisorJob keeps one failed replay from cancelling the scope, so later start calls can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun start(contextualStrings: List<String>, profile: SpeechRuntimeProfile) {
        // Cancels any earlier replay before starting a new one.
        stop()
        running = true
        val tokens = TextTools.readableTokens(contextualStrings.joinToString("\n"))
        onEvent?.invoke(SpeechRecognitionEvent.Ready)
        // Replays the script tokens as simulated partial results, one per interval.
        job = scope.launch {
            if (tokens.isEmpty()) {
                onEvent?.invoke(SpeechRecognitionEvent.Error("文稿没有可跟读内容"))
                return@launch
            }
            onEvent?.invoke(SpeechRecognitionEvent.SpeechStarted)
            var spoken = ""
            // The profile gives 120 or 90 ms, so the 80 ms floor only guards a smaller interval.
            val delayMillis = profile.partialDispatchMinimumIntervalMs.coerceAtLeast(80L)
            tokens.forEach { token ->
                if (!running) return@launch
                spoken += token
                onEvent?.invoke(SpeechRecognitionEvent.Partial(spoken))
                delay(delayMillis)
            }
            // After stop, the Final and SpeechEnded events are skipped.
            if (running) {
                onEvent?.invoke(SpeechRecognitionEvent.Final(spoken))
                onEvent?.invoke(SpeechRecognitionEvent.SpeechEnded)
            }
        }
    }

    override fun stop() {
        running = false
        job?.cancel()
        job = null
    }

    /**
     * Unlike stop, this leaves running true, so isEndpoint stays false after a reset.
     */
    override fun resetStream() {
        job?.cancel()
        job = null
    }

    override val isEndpoint: Boolean
        get() = !running

    override fun acceptWaveform(samples: FloatArray) = Unit

    override fun resultText(): String = ""

    private var running = false
}
