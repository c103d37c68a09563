/*
 * Streams 16-bit mono microphone audio into an on-device sherpa-ncnn recognizer and turns the
 * decoded text into SpeechRecognitionEvent callbacks. prepare builds the recognizer on a
 * background thread. start ends any earlier session, optionally writes a hotwords file, reuses or
 * rebuilds the recognizer, opens an AudioRecord and starts a daemon thread. That thread reads
 * chunks, applies gain, decodes, and dispatches partial and final text. stop clears running,
 * releases the recorder and joins that thread for up to 500 ms, while acceptWaveform, isEndpoint
 * and resultText let a caller feed the same recognizer its own samples.
 */
package com.elteren.feishuteleprompter.android.asr

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.SystemClock
import android.util.Log
import androidx.core.content.ContextCompat
import com.k2fsa.sherpa.ncnn.SherpaNcnn
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.thread
import kotlin.math.abs

@Singleton
class SherpaNcnnSpeechRecognitionEngine @Inject constructor(
    @ApplicationContext private val context: Context,
) : SpeechRecognitionEngine {
    /**
     * Invoked from the caller's thread in start and stop, and from the recording thread while
     * decoding, so handlers cannot assume the main thread.
     */
    override var onEvent: ((SpeechRecognitionEvent) -> Unit)? = null

    /**
     * Guards swaps and cleanup of audioRecord between start, stop and the recording thread's
     * finally block.
     */
    private val lock = Any()
    /**
     * Held only while building the recognizer, so a slow model load never holds the recorder lock.
     */
    private val recognizerLock = Any()
    private val sampleRate = SherpaNcnnModelAssets.SAMPLE_RATE
    private val channelConfig = AudioFormat.CHANNEL_IN_MONO
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT

    private var recognizer: SherpaNcnn? = null
    /**
     * Hotword key the current recognizer was built with; recognizerOrCreate compares it with the
     * requested key to decide whether to rebuild.
     */
    private var recognizerHotwordKey = ""
    private var audioRecord: AudioRecord? = null
    private var recordingThread: Thread? = null
    /**
     * Volatile because the recording loop reads it without taking a lock.
     */
    @Volatile
    private var running = false
    @Volatile
    private var preparing = false
    /**
     * Last partial text sent; it suppresses duplicate Partial events and feeds the no-text
     * warning, and is cleared after each final.
     */
    private var lastResult = ""
    private var lastPartialDispatchAt = 0L
    /**
     * True while a SpeechStarted has been sent and no endpoint has closed the segment yet.
     */
    private var speechSegmentOpen = false
    private var currentProfile = SpeechRuntimeProfile.FOLLOW_ONLY

    /**
     * Returns at once if a recognizer exists or a build is underway. Build errors are only logged,
     * and start tries creation again.
     */
    override fun prepare(profile: SpeechRuntimeProfile) {
        if (recognizer != null || preparing) return
        preparing = true
        thread(name = "sherpa-ncnn-model-prepare", isDaemon = true) {
            try {
                Log.i(TAG, "shooting.asr.prepareRequested profile=$profile")
                recognizerOrCreate()
                Log.i(TAG, "shooting.asr.prepared profile=$profile")
            } catch (throwable: Throwable) {
                Log.w(TAG, "shooting.asr.prepareError ${throwable.message ?: throwable.javaClass.simpleName}", throwable)
            } finally {
                preparing = false
            }
        }
    }

    /**
     * The order is hotwords, recognizer, recorder, stream reset, start recording, state check,
     * Ready and SpeechStarted events, then the reader thread. Any failure along the way releases
     * the recorder and emits one Error event.
     */
    override fun start(contextualStrings: List<String>, profile: SpeechRuntimeProfile) {
        Log.i(TAG, "shooting.asr.startRequested profile=$profile")
        // Ends the previous session first, emitting SpeechEnded if it was running, before this
        // session's state is written.
        stop()
        currentProfile = profile
        if (!hasAudioPermission()) {
            onEvent?.invoke(SpeechRecognitionEvent.Error("未授予麦克风权限"))
            return
        }
        try {
            val hotwords = when (profile) {
                SpeechRuntimeProfile.SHOOTING_FOLLOW -> writeHotwords(contextualStrings)
                SpeechRuntimeProfile.FOLLOW_ONLY -> Hotwords(file = null, key = "")
            }
            val model = recognizerOrCreate(
                hotwordsFile = hotwords.file?.absolutePath,
                hotwordKey = hotwords.key,
            )
            val record = createAudioRecord(audioSourceForProfile(profile))
            // Published before the thread starts, so the loop's audioRecord === record check holds
            // for this recorder.
            synchronized(lock) {
                audioRecord = record
                running = true
                lastResult = ""
                lastPartialDispatchAt = 0L
                // Set because SpeechStarted is sent unconditionally below, so the first recognized
                // text does not send a second one.
                speechSegmentOpen = true
            }
            model.reset(true)
            record.startRecording()
            // A failed start throws here and reaches the catch block, which reports it as an Error
            // event.
            require(record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                "麦克风启动失败，可能被录像占用"
            }
            Log.i(TAG, "sherpa.asr.ready profile=$profile inputSource=${audioSourceForProfile(profile)} sampleRate=$sampleRate")
            onEvent?.invoke(SpeechRecognitionEvent.Ready)
            onEvent?.invoke(SpeechRecognitionEvent.SpeechStarted)
            recordingThread = thread(name = "sherpa-ncnn-asr", isDaemon = true) {
                processMicrophone(model, record)
            }
        } catch (throwable: Throwable) {
            cleanupRecorder()
            running = false
            Log.w(TAG, "shooting.asr.error ${throwable.message ?: throwable.javaClass.simpleName}", throwable)
            onEvent?.invoke(
                SpeechRecognitionEvent.Error(
                    "语音模型启动失败：${throwable.message ?: throwable.javaClass.simpleName}",
                ),
            )
        }
    }

    /**
     * Clearing running first lets the reader loop exit on its next check. The join is skipped when
     * stop runs on the recording thread itself, for example from an event handler. SpeechEnded is
     * sent only if a session was running, so repeated calls stay silent.
     */
    override fun stop() {
        val wasRunning = running
        running = false
        val threadToJoin = synchronized(lock) {
            cleanupRecorder()
            recordingThread.also { recordingThread = null }
        }
        if (threadToJoin != null && threadToJoin !== Thread.currentThread()) {
            // The join is capped at 500 ms. A thread still alive after that finds running false,
            // or a different recorder, and leaves its loop.
            runCatching { threadToJoin.join(500) }
        }
        lastResult = ""
        speechSegmentOpen = false
        runCatching { recognizer?.reset() }
        if (wasRunning) {
            onEvent?.invoke(SpeechRecognitionEvent.SpeechEnded)
        }
    }

    /**
     * Clears decoder state and the duplicate filter without touching the recorder.
     */
    override fun resetStream() {
        lastResult = ""
        runCatching { recognizer?.reset() }
    }

    /**
     * Does nothing until a recognizer exists. It shares that recognizer with the microphone thread
     * without locking.
     */
    override fun acceptWaveform(samples: FloatArray) {
        val model = recognizer ?: return
        model.acceptSamples(samples)
        while (model.isReady()) {
            model.decode()
        }
    }

    /**
     * Reports true when there is no recognizer, so callers treat its absence as the end of an
     * utterance.
     */
    override val isEndpoint: Boolean get() = recognizer?.isEndpoint() ?: true

    override fun resultText(): String = recognizer?.text.orEmpty()

    // Rebuilds the recognizer when the hotword set changes.
    private fun recognizerOrCreate(
        hotwordsFile: String? = null,
        hotwordKey: String = "",
    ): SherpaNcnn = synchronized(recognizerLock) {
        // Example: prepare builds with key "". A FOLLOW_ONLY start passes "" and reuses that
        // recognizer. A SHOOTING_FOLLOW start with a script passes a hash key and rebuilds, and a
        // later FOLLOW_ONLY start rebuilds again without hotwords.
        if (recognizer == null || recognizerHotwordKey != hotwordKey) {
            recognizer = createRecognizer(hotwordsFile)
            recognizerHotwordKey = hotwordKey
        }
        recognizer!!
    }

    /**
     * The hotword file and the 2.8 score are applied only when a path is given; otherwise the
     * asset config is used unchanged.
     */
    private fun createRecognizer(hotwordsFile: String? = null): SherpaNcnn {
        val recognizerConfig = SherpaNcnnModelAssets.recognizerConfig()
        if (!hotwordsFile.isNullOrBlank()) {
            recognizerConfig.hotwordsFile = hotwordsFile
            recognizerConfig.hotwordsScore = 2.8f
        }
        Log.i(TAG, "shooting.asr.createRecognizer hotwordsFile=${hotwordsFile ?: ""} hotwordsEnabled=${!hotwordsFile.isNullOrBlank()}")
        return SherpaNcnn(
            assetManager = context.assets,
            config = recognizerConfig,
        )
    }

    /**
     * The key is the hashCode of the built hotword text, so an identical script reuses the
     * existing recognizer. The file sits at one fixed cache path and is overwritten on each call.
     * A blank script, blank output or a failed write gives no file and an empty key.
     */
    private fun writeHotwords(contextualStrings: List<String>): Hotwords {
        val script = contextualStrings.joinToString(separator = "\n").trim()
        if (script.isBlank()) return Hotwords(file = null, key = "")
        val hotwords = NcnnHotwordBuilder.buildHotwords(script)
        if (hotwords.isBlank()) return Hotwords(file = null, key = "")
        val key = hotwords.hashCode().toString()
        val file = File(context.cacheDir, "sherpa-ncnn-hotwords.txt")
        return runCatching {
            file.writeText(hotwords, Charsets.UTF_8)
        }.fold(
            onSuccess = {
                Log.i(TAG, "shooting.asr.hotwords.ready count=${hotwords.lineSequence().count()} key=$key")
                Hotwords(file = file, key = key)
            },
            onFailure = {
                Log.w(TAG, "shooting.asr.hotwords.writeFailed", it)
                Hotwords(file = null, key = "")
            },
        )
    }

    private fun createAudioRecord(audioSource: Int): AudioRecord {
        // A value of zero or below means the platform rejected this rate and format; require turns
        // it into an exception that start reports.
        val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        require(minBufferSize > 0) { "设备不支持 16kHz mono PCM 录音" }
        return AudioRecord(
            audioSource,
            sampleRate,
            channelConfig,
            audioFormat,
            minBufferSize * 2,
        )
    }

    private fun audioSourceForProfile(profile: SpeechRuntimeProfile): Int = when (profile) {
        SpeechRuntimeProfile.FOLLOW_ONLY,
        SpeechRuntimeProfile.SHOOTING_FOLLOW,
        -> MediaRecorder.AudioSource.VOICE_RECOGNITION
    }

    private fun processMicrophone(model: SherpaNcnn, record: AudioRecord) {
        // Chunk length in seconds. At 16000 Hz this gives 1600 samples per read when following
        // only and 800 while shooting.
        val chunkSeconds = when (currentProfile) {
            SpeechRuntimeProfile.FOLLOW_ONLY -> 0.1f
            SpeechRuntimeProfile.SHOOTING_FOLLOW -> 0.05f
        }
        val buffer = ShortArray((sampleRate * chunkSeconds).toInt())
        var firstFrameLogged = false
        var lastLevelLogAt = 0L
        val streamStartedAt = SystemClock.elapsedRealtime()
        var lastNoTextWarningAt = 0L
        var sawSpeechLevel = false
        try {
            // A restart from an event callback on this thread installs a new recorder; this
            // thread then ends and leaves the new session alone.
            while (running && audioRecord === record) {
                val read = record.read(buffer, 0, buffer.size)
                // Zero or error returns are skipped, and the loop condition is checked again, so
                // stop still ends the loop.
                if (read <= 0) continue
                // Peak absolute sample over the valid part of the buffer only.
                val rawPeak = buffer
                    .take(read)
                    .maxOfOrNull { sample -> abs(sample.toInt()) }
                    ?: 0
                val gain = inputGain(rawPeak)
                val boostedPeak = (rawPeak * gain).toInt().coerceAtMost(Short.MAX_VALUE.toInt())
                if (!firstFrameLogged) {
                    firstFrameLogged = true
                    Log.i(TAG, "shooting.asr.firstFrame profile=$currentProfile read=$read rawPeak=$rawPeak gain=$gain boostedPeak=$boostedPeak")
                }
                val now = SystemClock.elapsedRealtime()
                if (now - lastLevelLogAt >= 1000L) {
                    lastLevelLogAt = now
                    Log.i(TAG, "shooting.asr.level profile=$currentProfile rawPeak=$rawPeak gain=$gain boostedPeak=$boostedPeak")
                }
                // Latches true once any chunk reaches SPEECH_LIKE_PEAK after gain.
                sawSpeechLevel = sawSpeechLevel || boostedPeak >= SPEECH_LIKE_PEAK
                // Each sample is scaled by gain, clamped to the 16-bit range and divided by 32768,
                // so the result lies in [-1, 1).
                val samples = FloatArray(read) { index ->
                    (buffer[index].toFloat() * gain).coerceIn(
                        Short.MIN_VALUE.toFloat(),
                        Short.MAX_VALUE.toFloat(),
                    ) / 32768f
                }
                model.acceptSamples(samples)
                while (model.isReady()) {
                    model.decode()
                }
                dispatchResult(model)
                // Warns when speech-level audio was seen but no text has been dispatched, at least
                // 6 s after the stream started, and at most once every 6 s.
                if (
                    sawSpeechLevel &&
                    lastResult.isBlank() &&
                    now - streamStartedAt >= NO_TEXT_WARNING_AFTER_MS &&
                    now - lastNoTextWarningAt >= NO_TEXT_WARNING_AFTER_MS
                ) {
                    lastNoTextWarningAt = now
                    Log.w(TAG, "shooting.asr.noText profile=$currentProfile rawPeak=$rawPeak gain=$gain boostedPeak=$boostedPeak")
                }
            }
        } catch (throwable: Throwable) {
            // Only a session that is still current reports the error; a stopped or replaced
            // session drops it.
            if (running && audioRecord === record) {
                running = false
                onEvent?.invoke(
                    SpeechRecognitionEvent.Error(
                        "语音识别失败：${throwable.message ?: throwable.javaClass.simpleName}",
                    ),
                )
            }
        } finally {
            // Releases the recorder only if it is still this session's, because a restart may
            // already have installed a new one.
            synchronized(lock) { if (audioRecord === record) cleanupRecorder() }
        }
    }

    private fun dispatchResult(model: SherpaNcnn) {
        val text = model.text.trim()
        dispatchRecognizedText(
            text = text,
            isFinal = model.isEndpoint(),
            source = "sherpa",
        )
        if (model.isEndpoint()) {
            if (text.isNotBlank()) {
                Log.i(TAG, "sherpa.asr.final profile=$currentProfile text=$text")
            }
            speechSegmentOpen = false
            // Reset after an endpoint so the next utterance decodes from empty. SpeechEnded is
            // sent even when the final text is blank.
            model.reset()
            onEvent?.invoke(SpeechRecognitionEvent.SpeechEnded)
        }
    }

    /**
     * Partials are throttled per profile, but finals are not. With a 200 ms interval, a partial
     * sent at 1000 ms blocks new text at 1100 ms, and changed text at 1250 ms goes out. An
     * endpoint sends Final whatever the throttle, then clears lastResult so the same words in the
     * next segment are dispatched again.
     */
    private fun dispatchRecognizedText(text: String, isFinal: Boolean, source: String) {
        val now = SystemClock.elapsedRealtime()
        if (text.isNotBlank() && !speechSegmentOpen) {
            speechSegmentOpen = true
            onEvent?.invoke(SpeechRecognitionEvent.SpeechStarted)
        }
        if (
            text.isNotBlank() &&
            text != lastResult &&
            now - lastPartialDispatchAt >= currentProfile.partialDispatchMinimumIntervalMs
        ) {
            lastResult = text
            lastPartialDispatchAt = now
            Log.i(TAG, "$source.asr.partial profile=$currentProfile text=$text")
            onEvent?.invoke(SpeechRecognitionEvent.Partial(text))
        }
        if (isFinal) {
            if (text.isNotBlank()) {
                onEvent?.invoke(SpeechRecognitionEvent.Final(text))
            }
            lastResult = ""
        }
    }

    /**
     * Nulls the field before releasing, so a second call does nothing. Stop and release each run
     * in runCatching, so a failing stop still lets release run.
     */
    private fun cleanupRecorder() {
        val record = audioRecord
        audioRecord = null
        if (record != null) {
            runCatching {
                if (record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop()
                }
            }
            runCatching { record.release() }
        }
    }

    // While shooting, quiet input is amplified toward the target peak.
    private fun inputGain(rawPeak: Int): Float {
        // A silent chunk returns 1, which avoids dividing by zero.
        if (rawPeak <= 0) return 1f
        if (currentProfile == SpeechRuntimeProfile.FOLLOW_ONLY) return 1f
        // Example while shooting: rawPeak 500 gives 12 and a 6000 peak. rawPeak 100 gives 60,
        // capped at 32. rawPeak 8000 gives 0.75, raised to 1, so loud input is never attenuated.
        return (SHOOTING_TARGET_PEAK.toFloat() / rawPeak.toFloat())
            .coerceIn(1f, SHOOTING_MAX_GAIN)
    }

    private fun hasAudioPermission(): Boolean = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.RECORD_AUDIO,
    ) == PackageManager.PERMISSION_GRANTED

    private data class Hotwords(
        val file: File?,
        val key: String,
    )

    /**
     * Peak values are in 16-bit sample units, and the gain cap is a plain multiplier.
     */
    private companion object {
        const val TAG = "ShootingAsr"
        const val SPEECH_LIKE_PEAK = 3_000
        const val NO_TEXT_WARNING_AFTER_MS = 6_000L
        const val SHOOTING_TARGET_PEAK = 6_000
        const val SHOOTING_MAX_GAIN = 32f
    }
}
