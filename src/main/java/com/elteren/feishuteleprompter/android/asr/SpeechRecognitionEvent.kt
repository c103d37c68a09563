/*
 * A closed set of recognizer events: three signals with no payload, partial and final transcript
 * text, and an error message, so a `when` over them can be exhaustive.
 */
package com.elteren.feishuteleprompter.android.asr

sealed class SpeechRecognitionEvent {
    data object Ready : SpeechRecognitionEvent()
    data object SpeechStarted : SpeechRecognitionEvent()
    data object SpeechEnded : SpeechRecognitionEvent()
    data class Partial(val text: String) : SpeechRecognitionEvent()
    data class Final(val text: String) : SpeechRecognitionEvent()
    data class Error(val message: String) : SpeechRecognitionEvent()
}
