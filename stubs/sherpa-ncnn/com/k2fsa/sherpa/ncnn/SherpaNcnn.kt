/*
 * STAND-IN for sherpa-ncnn's Kotlin API (com.k2fsa.sherpa.ncnn), which no package registry serves.
 * It has only the members the app calls. Instead of the ncnn zipformer model it hands the 16 kHz
 * audio it is given to Debian's pocketsphinx (`pocketsphinx_continuous` from the `pocketsphinx`
 * package, with the `pocketsphinx-en-us` model), so it recognises English speech only. The model
 * files named in ModelConfig, the AssetManager and the hotwords file are not read.
 *
 * Samples are kept until a voiced sample (|x| >= VOICE_LEVEL) arrives; then one pocketsphinx
 * process is started for the speech segment and fed in chunks by decode(). Its output lines (one per
 * stretch of speech its own detector finds) make up `text`. After rule2MinTrailingSilence seconds
 * of trailing silence (or rule3MinUtteranceLength seconds of audio) decode() closes the process
 * input and waits for its last line. isEndpoint() follows sherpa-ncnn's three rules, with silence
 * measured on the samples: rule 1 when no text was recognised, rule 2 when some was, rule 3 on
 * length. The executable can be changed with the system property `sherpa.ncnn.standin.pocketsphinx`.
 */
package com.k2fsa.sherpa.ncnn

import android.content.res.AssetManager
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread
import kotlin.math.abs

data class FeatureExtractorConfig(var sampleRate: Float, var featureDim: Int)

data class ModelConfig(
    var encoderParam: String,
    var encoderBin: String,
    var decoderParam: String,
    var decoderBin: String,
    var joinerParam: String,
    var joinerBin: String,
    var tokens: String,
    var numThreads: Int,
    var useGpu: Boolean,
)

data class DecoderConfig(var method: String, var numActivePaths: Int)

data class RecognizerConfig(
    var featConfig: FeatureExtractorConfig,
    var modelConfig: ModelConfig,
    var decoderConfig: DecoderConfig,
    var enableEndpoint: Boolean,
    var rule1MinTrailingSilence: Float,
    var rule2MinTrailingSilence: Float,
    var rule3MinUtteranceLength: Float,
    var hotwordsFile: String = "",
    var hotwordsScore: Float = 1.5f,
)

class SherpaNcnn(
    @Suppress("UNUSED_PARAMETER") assetManager: AssetManager?,
    var config: RecognizerConfig,
) {
    private val rate = config.featConfig.sampleRate.toInt()
    private val pending = ByteArrayOutputStream() // 16-bit little-endian PCM not yet handed on
    private val lines = mutableListOf<String>()
    private var process: Process? = null
    private var reader: Thread? = null
    private var speechOpen = false
    private var trailingSilence = 0
    private var utteranceSamples = 0

    val text: String
        get() = synchronized(lines) { lines.joinToString(" ") }

    @Synchronized
    fun acceptSamples(samples: FloatArray) {
        for (sample in samples) {
            val value = (sample * 32768f).toInt().coerceIn(-32768, 32767)
            pending.write(value and 0xff)
            pending.write((value shr 8) and 0xff)
            if (abs(sample) >= VOICE_LEVEL) {
                speechOpen = true
                trailingSilence = 0
            } else {
                trailingSilence += 1
            }
        }
        utteranceSamples += samples.size
        // Before speech only a short lead-in is kept for the next process.
        if (!speechOpen && pending.size() > 4 * LEAD_IN_SAMPLES) {
            val kept = pending.toByteArray().takeLast(2 * LEAD_IN_SAMPLES).toByteArray()
            pending.reset()
            pending.write(kept)
        }
    }

    @Synchronized
    fun isReady(): Boolean = speechOpen && (pending.size() >= 2 * CHUNK_SAMPLES || segmentDone())

    @Synchronized
    fun decode() {
        if (!speechOpen) return
        val running = process ?: startProcess()
        running.outputStream.write(pending.toByteArray())
        running.outputStream.flush()
        pending.reset()
        if (segmentDone()) {
            running.outputStream.close()
            running.waitFor()
            reader?.join()
            process = null
            reader = null
            speechOpen = false
        }
    }

    @Synchronized
    fun isEndpoint(): Boolean {
        if (!config.enableEndpoint || speechOpen) return false
        val silence = trailingSilence.toFloat() / rate
        return silence >= config.rule1MinTrailingSilence ||
            (text.isNotBlank() && silence >= config.rule2MinTrailingSilence) ||
            utteranceSamples >= config.rule3MinUtteranceLength * rate
    }

    @Synchronized
    fun reset(recreate: Boolean = false) {
        process?.destroy()
        reader?.join(1000)
        process = null
        reader = null
        pending.reset()
        synchronized(lines) { lines.clear() }
        speechOpen = false
        trailingSilence = 0
        utteranceSamples = 0
    }

    private fun segmentDone(): Boolean =
        trailingSilence >= config.rule2MinTrailingSilence * rate ||
            utteranceSamples >= config.rule3MinUtteranceLength * rate

    private fun startProcess(): Process {
        val executable = System.getProperty("sherpa.ncnn.standin.pocketsphinx", "pocketsphinx_continuous")
        val started = ProcessBuilder(
            executable, "-infile", "/dev/stdin", "-samprate", rate.toString(), "-logfn", "/dev/null",
        ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        process = started
        reader = thread(name = "sherpa-ncnn-standin-reader", isDaemon = true) {
            // reset() destroys the process, which may close the stream under the reader.
            runCatching {
                started.inputStream.bufferedReader().forEachLine { line ->
                    if (line.isNotBlank()) synchronized(lines) { lines += line.trim() }
                }
            }
        }
        return started
    }

    private companion object {
        const val VOICE_LEVEL = 0.02f
        const val LEAD_IN_SAMPLES = 4800
        const val CHUNK_SAMPLES = 3200
    }
}
