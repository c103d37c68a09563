/*
 * Holds the asset paths and settings for a bilingual streaming sherpa-ncnn model and assembles
 * them into one RecognizerConfig. Every model file is resolved under MODEL_DIR, so moving the
 * model means changing only that constant.
 */
package com.elteren.feishuteleprompter.android.asr

import com.k2fsa.sherpa.ncnn.DecoderConfig
import com.k2fsa.sherpa.ncnn.FeatureExtractorConfig
import com.k2fsa.sherpa.ncnn.ModelConfig
import com.k2fsa.sherpa.ncnn.RecognizerConfig

object SherpaNcnnModelAssets {
    const val SAMPLE_RATE = 16000
    /**
     * Feature frame size passed to FeatureExtractorConfig; it must match the encoder's input.
     */
    const val FEATURE_DIM = 80
    const val MODEL_DIR = "asr/sherpa-ncnn-streaming-zipformer-bilingual-zh-en-2023-02-13-new"
    const val TOKENS = "$MODEL_DIR/tokens.txt"
    const val ENCODER_PARAM = "$MODEL_DIR/encoder_jit_trace-pnnx.ncnn.param"
    const val ENCODER_BIN = "$MODEL_DIR/encoder_jit_trace-pnnx.ncnn.bin"
    const val DECODER_PARAM = "$MODEL_DIR/decoder_jit_trace-pnnx.ncnn.param"
    const val DECODER_BIN = "$MODEL_DIR/decoder_jit_trace-pnnx.ncnn.bin"
    const val JOINER_PARAM = "$MODEL_DIR/joiner_jit_trace-pnnx.ncnn.param"
    const val JOINER_BIN = "$MODEL_DIR/joiner_jit_trace-pnnx.ncnn.bin"

    /**
     * Uses greedy search on two CPU threads without GPU. Endpoint detection is turned on so
     * isEndpoint can report when an utterance ends, using the trailing-silence and
     * utterance-length thresholds set below.
     */
    fun recognizerConfig(): RecognizerConfig {
        // Audio passed to acceptWaveform is expected at SAMPLE_RATE.
        return RecognizerConfig(
            featConfig = FeatureExtractorConfig(SAMPLE_RATE.toFloat(), FEATURE_DIM),
            modelConfig = ModelConfig(
                encoderParam = ENCODER_PARAM,
                encoderBin = ENCODER_BIN,
                decoderParam = DECODER_PARAM,
                decoderBin = DECODER_BIN,
                joinerParam = JOINER_PARAM,
                joinerBin = JOINER_BIN,
                tokens = TOKENS,
                numThreads = 2,
                useGpu = false,
            ),
            decoderConfig = DecoderConfig("greedy_search", 4),
            enableEndpoint = true,
            rule1MinTrailingSilence = 2f,
            rule2MinTrailingSilence = 0.8f,
            rule3MinUtteranceLength = 20f,
        )
    }
}
