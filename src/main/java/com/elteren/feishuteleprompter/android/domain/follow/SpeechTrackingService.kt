/*
 * Tracks a speaker's position in a script from speech recognition results and publishes that
 * position as StateFlows for the UI. start or startShooting builds a FollowIndex, places the
 * matcher's cursor at the requested line, and queues an engine start that runs only if no newer
 * session or stop has happened since. Engine events pass through handle, which updates the
 * listening and status flows and sends recognized text to handleRecognizedText. There each newly
 * appended piece of text is split into tokens, and each token is fed to the matcher, which moves
 * the cursor, active line and scroll target. A partial result that moves nothing is then checked
 * for a voice command, and repeats of the same command are suppressed.
 */
package com.elteren.feishuteleprompter.android.domain.follow

import com.elteren.feishuteleprompter.android.asr.SpeechRecognitionEngine
import com.elteren.feishuteleprompter.android.asr.SpeechRecognitionEvent
import com.elteren.feishuteleprompter.android.asr.SpeechRuntimeProfile
import com.elteren.feishuteleprompter.android.util.FollowTraceLogger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A single instance assigns engine.onEvent in init, so it replaces whatever handler that property
 * held before.
 */
@Singleton
class SpeechTrackingService @Inject constructor(
    private val engine: SpeechRecognitionEngine,
    private val traceLogger: FollowTraceLogger,
) {
    /**
     * Handling events one at a time keeps lastPartial, the matcher and the command fields from
     * being changed by two events at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    // One engine start at a time: a start queued while the model loads stops the earlier session's
    // recorder before it opens its own.
    private val engineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    /**
     * The matcher holds the cursor position itself; moveToLine, reset and decide all change it, so
     * every caller shares one position.
     */
    private val progressMatcher: FollowMatcher = ContinuousFollowMatcher()
    private var followIndex: FollowIndex? = null
    /**
     * Bumped by stop and by every start; a queued engine start compares its captured value with
     * this field to know whether it is still current.
     */
    @Volatile
    private var sessionToken = 0
    /**
     * Set to true only by prepareSession and cleared by stop and by an Error event; text events
     * and Ready are ignored or cut short while it is false.
     */
    @Volatile
    private var shouldKeepListening = false
    /**
     * The last non-final text, used as the baseline for finding newly appended text; it is cleared
     * after a final result and on a jump.
     */
    private var lastPartial = ""
    private var lastCommandSignature = ""
    private var lastCommandAt = 0L
    /**
     * Read back only to decide whether to write the extra shooting trace entries; the engine gets
     * its profile directly from startWithProfile.
     */
    private var activeProfile = SpeechRuntimeProfile.FOLLOW_ONLY
    private val _isListening = MutableStateFlow(false)
    val isListening: StateFlow<Boolean> = _isListening.asStateFlow()
    private val _status = MutableStateFlow("")
    val status: StateFlow<String> = _status.asStateFlow()
    private val _transcript = MutableStateFlow("")
    val transcript: StateFlow<String> = _transcript.asStateFlow()
    private val _cursor = MutableStateFlow<FollowCursor?>(null)
    val cursor: StateFlow<FollowCursor?> = _cursor.asStateFlow()
    private val _followState = MutableStateFlow(FollowState.PAUSED)
    val followState: StateFlow<FollowState> = _followState.asStateFlow()
    private val _activeLine = MutableStateFlow<Int?>(null)
    val activeLine: StateFlow<Int?> = _activeLine.asStateFlow()
    private val _scrollTarget = MutableStateFlow<FollowScrollRequest?>(null)
    val scrollTarget: StateFlow<FollowScrollRequest?> = _scrollTarget.asStateFlow()
    private val _lastCommand = MutableStateFlow(VoiceCommandDetail.EMPTY)
    val lastCommand: StateFlow<VoiceCommandDetail> = _lastCommand.asStateFlow()

    init {
        // Each engine event is handled in its own coroutine on scope, not on the engine's callback
        // thread; scope runs one at a time, in the order the events arrived.
        engine.onEvent = { event -> scope.launch { handle(event) } }
    }

    /**
     * Same as startShooting but with the plain follow profile.
     */
    fun start(paragraphs: List<String>, fromLine: Int = 0, fromCharIndex: Int? = null) {
        startWithProfile(paragraphs, fromLine, fromCharIndex, SpeechRuntimeProfile.FOLLOW_ONLY)
    }

    fun startShooting(paragraphs: List<String>, fromLine: Int = 0, fromCharIndex: Int? = null) {
        startWithProfile(paragraphs, fromLine, fromCharIndex, SpeechRuntimeProfile.SHOOTING_FOLLOW)
    }

    /**
     * Only warms up the engine for the shooting profile; no session state or flow changes here.
     */
    fun prepareShooting() {
        traceLogger.log(mapOf("event" to "shooting.asr.prepareRequested"))
        engine.prepare(SpeechRuntimeProfile.SHOOTING_FOLLOW)
    }

    private fun startWithProfile(paragraphs: List<String>, fromLine: Int, fromCharIndex: Int?, profile: SpeechRuntimeProfile) {
        if (!prepareSession(paragraphs, fromLine, fromCharIndex)) return
        activeProfile = profile
        if (profile == SpeechRuntimeProfile.SHOOTING_FOLLOW) {
            traceLogger.log(mapOf("event" to "shooting.asr.startRequested"))
        }
        // prepareSession has already bumped the token once through stop, so with a token of 4
        // beforehand, stop makes it 5 and this makes it 6, which the queued job must still see.
        val token = ++sessionToken
        engineScope.launch {
            // Skip the start if another session began or the session was stopped meanwhile.
            if (token == sessionToken && shouldKeepListening) {
                engine.start(paragraphs, profile)
            }
        }
    }

    /**
     * Leaves followIndex, the cursor, the active line and the transcript as they are, so
     * moveToLine still works on a stopped session.
     */
    fun stop() {
        sessionToken++
        shouldKeepListening = false
        engine.stop()
        _isListening.value = false
        _status.value = ""
        _followState.value = FollowState.PAUSED
        traceLogger.stopSession("user-stop")
    }

    /**
     * Does nothing before any start or reset has built an index, or after an empty script. The
     * stream reset and cleared lastPartial stop text heard before the jump from being diffed
     * against text heard after it.
     */
    fun moveToLine(line: Int, charIndex: Int? = null) {
        val index = followIndex ?: return
        engine.resetStream()
        lastPartial = ""
        _transcript.value = ""
        _cursor.value = progressMatcher.moveToLine(line, charIndex, index)
        _activeLine.value = line
        _scrollTarget.value = null
        _followState.value = FollowState.PAUSED
    }

    fun resetProgress(paragraphs: List<String>) {
        stop()
        val index = FollowIndex.build(paragraphs)
        if (index.readableUnits.isEmpty()) {
            followIndex = null
            _cursor.value = null
            _activeLine.value = null
            _scrollTarget.value = null
            _transcript.value = ""
            _status.value = "文稿没有可跟读内容"
            _followState.value = FollowState.PAUSED
            return
        }
        followIndex = index
        // The matcher is reset before moveToLine, so no cursor state from the old script is kept.
        progressMatcher.reset(0)
        lastPartial = ""
        lastCommandSignature = ""
        lastCommandAt = 0L
        _transcript.value = ""
        _cursor.value = progressMatcher.moveToLine(0, null, index)
        _activeLine.value = 0
        _scrollTarget.value = FollowScrollRequest(line = 0)
        _followState.value = FollowState.PAUSED
        _status.value = ""
    }

    /**
     * Returns false, leaving followIndex null, when the script has no readable units; the caller
     * then starts nothing.
     */
    private fun prepareSession(paragraphs: List<String>, fromLine: Int, fromCharIndex: Int?): Boolean {
        stop()
        val index = FollowIndex.build(paragraphs)
        if (index.readableUnits.isEmpty()) {
            followIndex = null
            _cursor.value = null
            _activeLine.value = null
            _status.value = "文稿没有可跟读内容"
            return false
        }
        followIndex = index
        // With three lines, fromLine 7 becomes 2 and -1 becomes 0; if lines were empty, the upper
        // bound -1 is lifted to 0 so coerceIn gets a valid range.
        val safeLine = fromLine.coerceIn(0, (index.lines.size - 1).coerceAtLeast(0))
        _cursor.value = progressMatcher.moveToLine(safeLine, fromCharIndex, index)
        _activeLine.value = safeLine
        _scrollTarget.value = null
        _followState.value = FollowState.PAUSED
        _transcript.value = ""
        lastPartial = ""
        lastCommandSignature = ""
        lastCommandAt = 0L
        // Set only after all the state above is reset, because the queued engine start and
        // incoming text both check this flag.
        shouldKeepListening = true
        _status.value = "模型加载中"
        traceLogger.setLevel(FollowTraceLogger.Level.NORMAL)
        traceLogger.startSession(paragraphs, safeLine)
        traceLogger.log(
            mapOf(
                "event" to "follow.start",
                "activeLine" to safeLine,
                "activeCharIndex" to (fromCharIndex ?: -1),
                "mode" to "androidContinuous",
                "rawTextLength" to index.rawText.length,
                "readableUnitCount" to index.readableUnits.size,
                "cursorRaw" to (_cursor.value?.normalizedIndex ?: -1),
            ),
            FollowTraceLogger.Level.NORMAL,
        )
        return true
    }

    private fun handle(event: SpeechRecognitionEvent) {
        when (event) {
            is SpeechRecognitionEvent.Ready -> {
                // A Ready that arrives after stop or an error stops the engine again instead of
                // marking the session as listening.
                if (!shouldKeepListening) {
                    engine.stop()
                    return
                }
                _isListening.value = true
                _status.value = "等待开口"
                _followState.value = FollowState.PAUSED
                traceLogger.log(mapOf("event" to "engine.ready"))
                if (activeProfile == SpeechRuntimeProfile.SHOOTING_FOLLOW) {
                    traceLogger.log(mapOf("event" to "shooting.asr.ready"))
                }
            }

            is SpeechRecognitionEvent.SpeechStarted -> {
                // Speech boundaries count only between Ready and the next stop or error, because
                // _isListening is true only in that window.
                if (!_isListening.value) return
                _status.value = "正在跟读"
                traceLogger.log(mapOf("event" to "engine.speechStarted"))
            }

            is SpeechRecognitionEvent.SpeechEnded -> {
                if (!_isListening.value) return
                _status.value = "等待开口"
                _followState.value = FollowState.PAUSED
                traceLogger.log(mapOf("event" to "engine.speechEnded"))
            }

            is SpeechRecognitionEvent.Partial -> {
                traceLogger.log(
                    mapOf(
                        "event" to "asr.partial",
                        "text" to event.text,
                        "previousPartial" to lastPartial,
                    ),
                    FollowTraceLogger.Level.VERBOSE,
                )
                handleRecognizedText(event.text, isFinal = false)
            }

            is SpeechRecognitionEvent.Final -> {
                traceLogger.log(
                    mapOf(
                        "event" to "asr.final",
                        "text" to event.text,
                        "previousPartial" to lastPartial,
                    ),
                    FollowTraceLogger.Level.VERBOSE,
                )
                handleRecognizedText(event.text, isFinal = true)
            }

            is SpeechRecognitionEvent.Error -> {
                // Ends the session without calling engine.stop; clearing the flag makes any later
                // text events be dropped.
                shouldKeepListening = false
                _isListening.value = false
                _followState.value = FollowState.PAUSED
                _status.value = event.message
                traceLogger.log(
                    mapOf(
                        "event" to "engine.error",
                        "message" to event.message,
                    ),
                )
                if (activeProfile == SpeechRuntimeProfile.SHOOTING_FOLLOW) {
                    traceLogger.log(
                        mapOf(
                            "event" to "shooting.asr.error",
                            "message" to event.message,
                        ),
                    )
                }
            }
        }
    }

    private fun handleRecognizedText(value: String, isFinal: Boolean) {
        // Text that arrives after stop or an error is dropped, even if events were already queued
        // on scope.
        if (!shouldKeepListening) return
        // The transcript is shown before the index check, so it updates even when there is no
        // index to match against.
        _transcript.value = value.takeLast(140)
        val index = followIndex ?: return
        // Previous "今天天气" and current "今天天气很好" give "很好"; if the recognizer rewrites, previous
        // "abcd" and current "abxyz" share two characters and give "xyz".
        val delta = appendedSuffix(previous = lastPartial, current = value)
        val readableTokens = TextTools.readableTokens(delta)
        traceLogger.log(
            mapOf(
                "event" to "asr.diff",
                "isFinal" to isFinal,
                "current" to value,
                "previous" to lastPartial,
                "emitted" to delta,
                "tokens" to readableTokens,
                "cursorRawBefore" to (_cursor.value?.normalizedIndex ?: -1),
                "activeLineBefore" to (_activeLine.value ?: -1),
            ),
            FollowTraceLogger.Level.VERBOSE,
        )
        // A final result starts a new utterance, so the next partial is diffed from empty.
        lastPartial = if (isFinal) "" else value
        if (readableTokens.isEmpty()) {
            if (isFinal) {
                _status.value = "等待开口"
                _followState.value = FollowState.PAUSED
            }
            return
        }

        // Each token is passed to the matcher in order; collectors of these StateFlows may see
        // only the last cursor of the batch, because StateFlow keeps only its newest value.
        var didAdvance = false
        var lastDecision: FollowDecision? = null
        for (token in readableTokens) {
            val decision = progressMatcher.decide(token, index)
            lastDecision = decision
            _cursor.value = decision.cursor
            _activeLine.value = decision.cursor.paragraphIndex
            // A decision counts as an advance only if the raw index changed; a decision that keeps
            // the same index leaves the scroll target as it was.
            didAdvance = didAdvance || decision.newRawIndex != decision.oldRawIndex
            if (decision.newRawIndex != decision.oldRawIndex) {
                _scrollTarget.value = FollowScrollRequest(line = decision.cursor.paragraphIndex)
            }
            traceLogger.log(
                buildMap<String, Any?> {
                    put("event", "matcher.decision")
                    put("mode", decision.mode)
                    put("word", token)
                    put("oldP", decision.oldRawIndex)
                    put("newP", decision.newRawIndex)
                    put("hit", decision.hitOffset)
                    put("hitReadableIndex", decision.hitReadableIndex)
                    put("oldLine", index.lineIndex(decision.oldRawIndex))
                    put("newLine", index.lineIndex(decision.newRawIndex))
                    put("advanced", decision.newRawIndex != decision.oldRawIndex)
                    put("held", decision.newRawIndex == decision.oldRawIndex)
                    put("reason", decision.cursor.source)
                    put("cursorLine", decision.cursor.paragraphIndex)
                    put("cursorChar", decision.cursor.charIndex)
                    put("shouldScroll", decision.shouldScroll)
                    put("source", decision.cursor.source)
                    put("debug", decision.debugMessage)
                    decision.scrollTargetLine?.let { put("scrollTargetLine", it) }
                },
                FollowTraceLogger.Level.VERBOSE,
            )
        }

        // Follow state and status come only from the last token's decision, not from any earlier
        // token in the batch.
        lastDecision?.let { decision ->
            _followState.value = decision.state
            _status.value = decision.state.statusText()
        }
        // Commands are parsed from the whole current text, not the delta, and only from partial
        // results that moved the cursor nowhere.
        if (!didAdvance && !isFinal) {
            parseCommandIfNeeded(value)
        }
    }

    // Returns the part of the current recognition result not yet seen in the previous partial.
    private fun appendedSuffix(previous: String, current: String): String {
        if (current.isEmpty() || current == previous) return ""
        return if (current.startsWith(previous)) {
            current.substring(previous.length)
        } else {
            // Only the leading run of equal positions is skipped; it never exceeds current.length,
            // so substring stays in range.
            current.substring(previous.zip(current).takeWhile { (left, right) -> left == right }.size)
        }
    }

    private fun parseCommandIfNeeded(value: String) {
        val command = VoiceCommandParser.parse(value)
        // An empty command string means the parser found no command.
        if (command.command.isEmpty() || !acceptCommand(command)) return
        _lastCommand.value = command
        _status.value = "语音命令：${command.phrase}"
        traceLogger.log(
            mapOf(
                "event" to "voice.command",
                "command" to command.command,
                "phrase" to command.phrase,
                "signature" to command.signature,
            ),
        )
    }

    // Ignores the same command repeated within 1400 ms.
    private fun acceptCommand(command: VoiceCommandDetail): Boolean {
        val now = System.currentTimeMillis()
        // With the same signature at 1000 ms and 2300 ms, the gap of 1300 is rejected; because a
        // rejection does not update lastCommandAt, the same command at 2500 ms is accepted.
        if (command.signature == lastCommandSignature && now - lastCommandAt < 1400) return false
        lastCommandSignature = command.signature
        lastCommandAt = now
        return true
    }

    /**
     * Gives the status text for each follow state; PAUSED uses the same text that Ready and
     * SpeechEnded set.
     */
    private fun FollowState.statusText(): String = when (this) {
        FollowState.FOLLOWING -> "正在跟读"
        FollowState.CALIBRATING -> "当前行校准中"
        FollowState.RELOCATED -> "当前行已完成"
        FollowState.PAUSED -> "等待开口"
    }
}
