/*
 * Common contract for recognizers: call start before feeding audio through acceptWaveform. Results
 * arrive through onEvent or resultText, and prepare defaults to doing nothing.
 */
package com.elteren.feishuteleprompter.android.asr

interface SpeechRecognitionEngine {
    var onEvent: ((SpeechRecognitionEvent) -> Unit)?

    fun prepare(profile: SpeechRuntimeProfile = SpeechRuntimeProfile.FOLLOW_ONLY) = Unit
    fun start(contextualStrings: List<String>, profile: SpeechRuntimeProfile)
    fun stop()
    fun resetStream()
    fun acceptWaveform(samples: FloatArray)
    val isEndpoint: Boolean
    fun resultText(): String
}
