/*
 * Drives the teleprompter screen. It loads one document, folds the document, settings,
 * speech-tracking and camera-recording flows into a single PrompterUiState, and forwards user
 * actions to SpeechTrackingService, CameraRecordingManager and PrompterSettingsStore. Most actions
 * read a snapshot from uiState.value and then act on it. pausedShootingCursor carries the follow
 * position across shooting steps: pause and segment deletion save it, the prompting and continue
 * calls resume from it, and finish, abort and both resets clear it.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset
import com.elteren.feishuteleprompter.android.camera.CameraRecordingManager
import com.elteren.feishuteleprompter.android.camera.RecordingState
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository
import com.elteren.feishuteleprompter.android.domain.follow.FollowCursor
import com.elteren.feishuteleprompter.android.domain.follow.ScrollMode
import com.elteren.feishuteleprompter.android.domain.follow.SpeechTrackingService
import com.elteren.feishuteleprompter.android.domain.follow.VoiceCommandDetail
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class PrompterViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: DocumentRepository,
    private val settingsStore: PrompterSettingsStore,
    val speechTrackingService: SpeechTrackingService,
    val cameraRecordingManager: CameraRecordingManager,
) : ViewModel() {
    /**
     * The "documentId" key wins over "DOCUMENT_ID". When neither is set the id is null, and
     * loadDocument falls back to the first stored document.
     */
    private val requestedDocumentId: String? = savedStateHandle["documentId"] ?: savedStateHandle["DOCUMENT_ID"]

    internal val _document = MutableStateFlow<TeleprompterDocumentEntity?>(null)
    internal val _isLoading = MutableStateFlow(true)
    internal val _error = MutableStateFlow<String?>(null)
    /**
     * Starting in AI_FOLLOW means shooting starts use speech recognition unless the user picks
     * constant speed first.
     */
    private val _scrollMode = MutableStateFlow(ScrollMode.AI_FOLLOW)
    private val _activeMode = MutableStateFlow(PrompterMode.FULLSCREEN)

    /**
     * Holds the last exported video Uri. Both finish methods set it, and only clearRecordingResult
     * resets it.
     */
    private val _recordingResult = MutableStateFlow<Uri?>(null)

    /**
     * PrompterUiStateCombiner reads the values by position, so the array order and its indices
     * must change together.
     */
    val uiState: StateFlow<PrompterUiState> = CombinedPrompterUiStateFlow(
        arrayOf(
            _document,
            settingsStore.settings,
            _isLoading,
            _error,
            _scrollMode,
            _activeMode,
            speechTrackingService.isListening,
            speechTrackingService.status,
            speechTrackingService.cursor,
            speechTrackingService.followState,
            speechTrackingService.activeLine,
            speechTrackingService.scrollTarget,
            cameraRecordingManager.state,
            cameraRecordingManager.settingsStatus,
            _recordingResult,
        ),
        this,
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), PrompterUiState())

    /**
     * Kotlin runs initializers in declaration order, so uiState already exists when loading
     * begins.
     */
    init {
        loadDocument()
    }

    /**
     * Choosing constant speed stops recognition so speech no longer moves the text. Choosing
     * AI_FOLLOW does not start it; toggleAiFollow and the shooting calls do that.
     */
    fun setScrollMode(mode: ScrollMode) {
        _scrollMode.value = mode
        if (mode == ScrollMode.CONSTANT_SPEED) {
            speechTrackingService.stop()
        }
    }

    fun setActiveMode(mode: PrompterMode) {
        _activeMode.value = mode
    }

    fun toggleAiFollow() {
        val current = uiState.value
        if (current.isListening) {
            speechTrackingService.stop()
            return
        }

        if (current.lines.isEmpty()) {
            _error.value = "文稿没有可提词内容"
            return
        }

        _scrollMode.value = ScrollMode.AI_FOLLOW
        speechTrackingService.start(
            paragraphs = current.lines,
            fromLine = current.activeLine ?: 0,
        )
    }

    fun stopAiFollow() {
        speechTrackingService.stop()
    }

    fun prepareShootingRecognition() {
        speechTrackingService.prepareShooting()
    }

    fun moveToLine(line: Int, charIndex: Int? = null) {
        speechTrackingService.moveToLine(line, charIndex)
    }

    /**
     * Acts on a voice command heard while following (SpeechTrackingService.lastCommand): line and
     * page moves by its amount, where a page is [pageLines] lines; start/end; play/pause follow;
     * eye guide on/off.
     */
    fun handleVoiceCommand(command: VoiceCommandDetail, pageLines: Int) {
        val current = uiState.value
        val line = current.activeLine ?: 0
        val step = { delta: Int -> moveToLine((line + delta).coerceIn(0, maxOf(0, current.lines.lastIndex))) }
        when (command.command) {
            "page_up", "rewind" -> step(-pageLines * command.amount)
            "page_down", "fast_forward" -> step(pageLines * command.amount)
            "line_up" -> step(-command.amount)
            "line_down" -> step(command.amount)
            "start" -> step(-line)
            "end" -> step(current.lines.size)
            "play" -> if (!current.isListening) toggleAiFollow()
            "pause" -> stopAiFollow()
            "guide_on" -> if (!current.settings.eyeGuideEnabled) toggleEyeGuide()
            "guide_off" -> if (current.settings.eyeGuideEnabled) toggleEyeGuide()
        }
    }

    /** 把提词进度重置到开头。 */
    fun resetPromptProgressToStart() {
        // Clearing the saved cursor first keeps a later resume from jumping back to an old
        // position. With no lines, the method returns without touching the service.
        pausedShootingCursor = null
        val current = uiState.value
        if (current.lines.isEmpty()) return
        speechTrackingService.resetProgress(current.lines)
    }

    fun updateFontSize(value: Float) {
        viewModelScope.launch { settingsStore.update { updateFontSizeUpdate(value, it) } }
    }

    fun updateSpeed(value: Float) {
        viewModelScope.launch { settingsStore.update(updateSpeedSettings(value)) }
    }

    fun updateLineHeight(value: Float) {
        viewModelScope.launch { settingsStore.update { updateLineHeightUpdate(value, it) } }
    }

    fun toggleMirrored() {
        viewModelScope.launch { settingsStore.update(::toggleMirroredUpdate) }
    }

    fun toggleEyeGuide() {
        viewModelScope.launch { settingsStore.update(EyeGuideUpdate()) }
    }

    fun togglePronunciation() {
        viewModelScope.launch { settingsStore.update(::togglePronunciationUpdate) }
    }

    fun updateEyeGuideY(value: Float) {
        viewModelScope.launch { settingsStore.update { updateEyeGuideYUpdate(value, it) } }
    }

    fun updateTextColor(key: String) {
        viewModelScope.launch {
            settingsStore.update(updateTextColorSettings(key))
        }
    }

    /** 切换背景颜色，并把文字颜色换成对比色。 */
    fun updateBackgroundColor(key: String) {
        viewModelScope.launch {
            settingsStore.update { updateBackgroundColorUpdate(this@PrompterViewModel, key, it) }
        }
    }

    /** 设置倒计时秒数。 */
    fun updateCountdownSeconds(value: Float) {
        viewModelScope.launch { settingsStore.update { updateCountdownSecondsUpdate(value, it) } }
    }

    /** 切换列表循环开关。 */
    fun toggleLoopEnabled() {
        viewModelScope.launch { settingsStore.update(LoopEnabledUpdate()) }
    }

    /** 设置面板旋转角度。 */
    fun updatePanelRotationDegrees(degrees: Int) {
        viewModelScope.launch {
            // The extra settingsStore argument makes this call a different
            // updatePanelRotationDegrees function, not a recursive call to this method.
            updatePanelRotationDegrees(settingsStore, degrees)
        }
    }

    fun updateCameraQualityPreset(preset: CameraQualityPreset) {
        val nextSettings = uiState.value.cameraCaptureSettings.copy(preset = preset)
        // The camera must accept the settings before the preset is persisted. A rejected change
        // leaves the stored settings untouched.
        if (!cameraRecordingManager.applyCaptureSettings(nextSettings)) return
        viewModelScope.launch {
            settingsStore.update { updateCameraQualityPresetUpdate(preset, it) }
        }
    }

    fun toggleCameraVideoStabilization() {
        val state = uiState.value
        // Stabilization toggles are ignored when the camera reports no support.
        if (!state.cameraCapabilityStatus.videoStabilizationSupported) return
        val nextSettings = state.cameraCaptureSettings.copy(
            stabilizationEnabled = !state.cameraCaptureSettings.stabilizationEnabled,
        )
        if (!cameraRecordingManager.applyCaptureSettings(nextSettings)) return
        viewModelScope.launch {
            settingsStore.update(CameraStabilizationUpdate(nextSettings))
        }
    }

    /** 结束录制，并把输出 Uri 交给回调。 */
    fun finishRecording(onComplete: (Uri) -> Unit) {
        // Success stores the Uri and passes it to onComplete. Failure shows the exception message,
        // or a fixed text when the message is null.
        cameraRecordingManager.finishRecordingSession { result ->
            result.onSuccess { exportResult ->
                _recordingResult.value = exportResult.outputUri
                onComplete(exportResult.outputUri)
            }
            result.exceptionOrNull()?.let { error ->
                _error.value = error.localizedMessage ?: "录制结束失败"
            }
        }
    }

    fun startShootingPromptAndRecording(
        startLinearPrompt: () -> Unit = {},
    ) {
        // Prompting starts before recording within the same call.
        startShootingPrompting(startLinearPrompt)
        startShootingRecording()
    }

    fun startShootingPrompting(
        startLinearPrompt: () -> Unit = {},
    ) {
        val current = uiState.value
        if (current.lines.isEmpty()) {
            _error.value = "文稿没有可提词内容"
            return
        }

        // Any running recognition is stopped before it is restarted in shooting mode.
        speechTrackingService.stop()
        if (current.scrollMode == ScrollMode.AI_FOLLOW) {
            val resumeCursor = if (current.recordingState is RecordingState.Paused) {
                pausedShootingCursor ?: current.cursor
            } else {
                pausedShootingCursor = null
                null
            }
            speechTrackingService.startShooting(
                paragraphs = current.lines,
                fromLine = resumeCursor?.paragraphIndex ?: current.activeLine ?: 0,
                fromCharIndex = resumeCursor?.charIndex,
            )
        } else {
            // Any mode other than AI follow becomes CONSTANT_SPEED, and then the caller's linear
            // scroller runs.
            _scrollMode.value = ScrollMode.CONSTANT_SPEED
            startLinearPrompt()
        }
    }

    /**
     * Opens a new shooting session and starts prompting before the camera records; false when
     * there is nothing to prompt or, in AI follow, speech recognition did not start.
     */
    suspend fun startPromptingBeforeCamera(startLinearPrompt: () -> Unit = {}): Boolean =
        cameraRecordingManager.startPromptingBeforeCamera(uiState.value.document?.title.orEmpty()) {
            startShootingPrompting(startLinearPrompt)
            // This block runs inside the camera manager's session start. Empty lines give false
            // and constant speed gives true. AI follow suspends until the first state where
            // isPromptingReady holds, and the result is whether it is listening.
            when {
                uiState.value.lines.isEmpty() -> false
                _scrollMode.value != ScrollMode.AI_FOLLOW -> true
                else -> uiState.first { it.isPromptingReady() }.isListening
            }
        }

    suspend fun waitForCameraRecording() {
        // Suspends until the recording state reports recording or an error.
        uiState.first { it.recordingState.isRecordingOrError() }
    }

    fun startShootingRecording() {
        val title = uiState.value.document?.title.orEmpty()
        // A blank title falls back to "teleprompter" as the session name.
        cameraRecordingManager.startRecordingSession(title.ifBlank { "teleprompter" })
    }

    fun pauseShootingRecording() {
        // The cursor is read before recognition is stopped, so the resume point is the last
        // followed position.
        pausedShootingCursor = uiState.value.cursor
        cameraRecordingManager.pauseCurrentSegment()
        speechTrackingService.stop()
    }

    fun continueShootingRecording(
        startPrompting: Boolean = true,
        startLinearPrompt: () -> Unit = {},
    ) {
        val current = uiState.value
        // The camera continues even when startPrompting is false.
        cameraRecordingManager.continueRecordingSession()
        if (!startPrompting) return

        if (current.scrollMode == ScrollMode.AI_FOLLOW) {
            // Unlike startShootingPrompting, this does not check Paused, empty lines or an already
            // running recognition. It resumes from the saved cursor, falling back to the current
            // cursor.
            val resumeCursor = pausedShootingCursor ?: current.cursor
            speechTrackingService.startShooting(
                paragraphs = current.lines,
                fromLine = resumeCursor?.paragraphIndex ?: current.activeLine ?: 0,
                fromCharIndex = resumeCursor?.charIndex,
            )
        } else {
            startLinearPrompt()
        }
    }

    /**
     * Clears the resume point, stops listening and drops all recorded segments, so the next shoot
     * begins fresh.
     */
    fun abortShootingForPromptingFailure() {
        pausedShootingCursor = null
        speechTrackingService.stop()
        // The segment files are discarded, so a new shooting session must start from scratch.
        cameraRecordingManager.reset(discardFiles = true)
        _error.value = "麦克风识别启动失败，请重新开始拍摄"
    }

    fun finishShootingRecording(onComplete: (Uri) -> Unit) {
        // The cursor is cleared and recognition stopped before export, so nothing resumes into a
        // finished session.
        pausedShootingCursor = null
        speechTrackingService.stop()
        cameraRecordingManager.finishRecordingSession { result ->
            result.onSuccess { exportResult ->
                _recordingResult.value = exportResult.outputUri
                onComplete(exportResult.outputUri)
            }
            result.exceptionOrNull()?.let { error ->
                _error.value = error.localizedMessage ?: "录制结束失败"
            }
        }
    }

    fun deleteLastShootingSegment() {
        // After a segment is deleted, the current position becomes the resume point for the next
        // continue.
        pausedShootingCursor = uiState.value.cursor
        cameraRecordingManager.deleteLastSegment()
    }

    fun resetShootingProgressToStart() {
        pausedShootingCursor = null
        // Segments are discarded. Progress returns to the start when there are lines; otherwise
        // recognition is just stopped.
        cameraRecordingManager.reset(discardFiles = true)
        val current = uiState.value
        if (current.lines.isNotEmpty()) {
            speechTrackingService.resetProgress(current.lines)
        } else {
            speechTrackingService.stop()
        }
    }

    fun clearRecordingResult() {
        _recordingResult.value = null
    }

    /**
     * Set by pause and segment deletion. Read by startShootingPrompting only while Paused, and by
     * continueShootingRecording. Cleared by both resets, finish, abort and a non-paused prompting
     * start.
     */
    private var pausedShootingCursor: FollowCursor? = null

    private fun loadDocument() {
        viewModelScope.launch {
            // Set on every load, before the flow is collected.
            _isLoading.value = true
            // A null id falls back to the first document in observeAll. An empty list yields null
            // and shows the choose-a-script error.
            val documentFlow = requestedDocumentId?.let(repository::observeById)
                ?: LoadDocumentMapFlow(repository.observeAll())
            documentFlow.collect(LoadDocumentCollector(this@PrompterViewModel))
        }
    }

    /** 判断一行是否是镜头、画面等拍摄备注。 */
    internal fun isAnnotationLine(line: String): Boolean {
        // Leading and trailing spaces are ignored, and an empty or blank line is never an
        // annotation.
        val value = line.trim()
        if (value.isEmpty()) return false
        // Matching is case-insensitive, and one hit is enough. The first pattern matches an
        // opening bracket followed within 28 characters by a keyword, e.g. "【镜头 近景】". The second
        // matches a keyword followed by an ASCII or full-width colon, e.g. "备注：…". The third
        // matches numbered markers such as "第3镜", "12场", "scene 2" or "shot 5".
        val patterns = listOf(
            Regex("""^[\[【（(].{0,28}(镜头|画面|机位|景别|运镜|转场|字幕|音效|音乐|bgm|b-roll|备注|note|shot|camera|cut|scene)""", RegexOption.IGNORE_CASE),
            Regex("""^(镜头|画面|机位|景别|运镜|转场|字幕|音效|音乐|bgm|b-roll|备注|note|shot|camera|cut|scene)\s*[:：]""", RegexOption.IGNORE_CASE),
            Regex("""^(第?\s*\d+\s*(镜|场|幕)|scene\s*\d+|shot\s*\d+)""", RegexOption.IGNORE_CASE),
        )
        return patterns.any { it.containsMatchIn(value) }
    }

    /**
     * Only "white" maps to "black". Every other key, including unknown ones, gets "white".
     */
    internal fun contrastTextColorKey(backgroundColorKey: String): String =
        if (backgroundColorKey == "white") "black" else "white"

}
