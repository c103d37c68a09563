package com.elteren.feishuteleprompter.android.asr

class SherpaNcnnRecognizer : SpeechRecognitionEngine {
    override var onEvent: ((SpeechRecognitionEvent) -> Unit)? = null
    private var released = false

    init {
        // The library must be loaded before any external call. Each new instance runs nativeInit
        // again.
        System.loadLibrary("sherpa-ncnn-wrapper")
        nativeInit()
    }

    override fun start(contextualStrings: List<String>, profile: SpeechRuntimeProfile) {
        // A stopped recognizer has released its native state, so it is set up again first.
        if (released) {
            nativeInit()
            released = false
        }
        nativeStart()
        onEvent?.invoke(SpeechRecognitionEvent.Ready)
    }

    /**
     * Frees the native model and stream; a later start sets them up again.
     */
    override fun stop() {
        if (!released) {
            nativeRelease()
            released = true
        }
    }

    override fun resetStream() {
        if (!released) nativeReset()
    }

    override fun acceptWaveform(samples: FloatArray) {
        nativeAcceptWaveform(samples)
        nativeDecode()
    }

    override val isEndpoint: Boolean
        get() = nativeIsEndpoint()

    override fun resultText(): String = nativeResultText()

    /**
     * Frees native resources that stop() has not already freed.
     */
    protected fun finalize() {
        if (!released) nativeRelease()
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
