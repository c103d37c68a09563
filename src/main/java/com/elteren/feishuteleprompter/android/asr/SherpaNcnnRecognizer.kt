package com.elteren.feishuteleprompter.android.asr

class SherpaNcnnRecognizer : SpeechRecognitionEngine {
    override var onEvent: ((SpeechRecognitionEvent) -> Unit)? = null

    init {
        // The library must be loaded before any external call. Each new instance runs nativeInit
        // again.
        System.loadLibrary("sherpa-ncnn-wrapper")
        nativeInit()
    }

    override fun start(contextualStrings: List<String>, profile: SpeechRuntimeProfile) {
        nativeStart()
        onEvent?.invoke(SpeechRecognitionEvent.Ready)
    }

    /**
     * Does nothing. Native stream state stays until resetStream or finalize.
     */
    override fun stop() = Unit

    override fun resetStream() = nativeReset()

    override fun acceptWaveform(samples: FloatArray) = nativeAcceptWaveform(samples)

    override val isEndpoint: Boolean
        get() = nativeIsEndpoint()

    override fun resultText(): String = nativeResultText()

    /**
     * Native resources are freed only when the garbage collector finalizes this object.
     */
    protected fun finalize() {
        nativeRelease()
    }

    private external fun nativeInit()

    private external fun nativeRelease()

    private external fun nativeReset()

    private external fun nativeStart()

    private external fun nativeAcceptWaveform(samples: FloatArray)

    private external fun nativeDecode(): String

    private external fun nativeIsEndpoint(): Boolean

    private external fun nativeResultText(): String
}
