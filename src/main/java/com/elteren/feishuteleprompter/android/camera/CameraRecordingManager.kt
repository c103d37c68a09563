/*
 * Records front-camera video as a chain of segments that can be paused, resumed and trimmed from
 * the end, then hands back one playable file. bindCamera checks the camera's qualities, frame-rate
 * ranges and stabilization against the requested settings, publishes the outcome on
 * settingsStatus, and binds a preview and a Recorder-backed VideoCapture. Each start or continue
 * writes a new segment file in the cache, and recorder events on the main thread update state and
 * append finished segments to three parallel lists. Finishing exports either at once or, if a
 * segment is live, when its Finalize event arrives. A single segment is returned as is, while
 * several are joined by a Media3 Transformer without re-encoding. Recording needs a successful
 * bindCamera first, or state turns to Error.
 */
package com.elteren.feishuteleprompter.android.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.net.Uri
import android.util.Log
import android.util.Range
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One injected instance keeps the whole session, so segments survive rebinding the camera or
 * changing screens that share it.
 */
@Singleton
class CameraRecordingManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Handed to the Recorder for its own work; recording events are delivered on the main executor
     * instead.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Drives the UI; every transition below writes here, and later writes replace earlier ones.
     */
    private val _state = MutableStateFlow<RecordingState>(RecordingState.Idle)
    val state: StateFlow<RecordingState> = _state.asStateFlow()
    /**
     * What the bound camera can actually do with the selected settings, plus a user-facing
     * message.
     */
    private val _settingsStatus = MutableStateFlow(CameraCapabilityStatus())
    val settingsStatus: StateFlow<CameraCapabilityStatus> = _settingsStatus.asStateFlow()

    /**
     * Null until a bind succeeds and again after a failed bind; startNextSegment refuses to record
     * without it.
     */
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Non-null from a successful start until its Finalize event or reset, and blocks overlapping
     * starts.
     */
    private var activeRecording: Recording? = null
    /**
     * Owner and surface are kept so applyCaptureSettings can rebind with new settings.
     */
    private var boundLifecycleOwner: LifecycleOwner? = null
    private var boundSurfaceProvider: Preview.SurfaceProvider? = null
    /**
     * Set only after a bind succeeds, so a failed or pending bind never matches sameBinding.
     */
    private var boundSettings: CameraCaptureSettings? = null
    /**
     * Latest requested settings, also the default for the next bindCamera call.
     */
    private var captureSettings = CameraCaptureSettings()
    private var sessionTitle = "teleprompter"
    /**
     * The three segment lists move together: entry i of each describes the same finished segment.
     */
    private val segmentUris = mutableListOf<Uri>()
    private val segmentFiles = mutableListOf<File>()
    private val segmentDurations = mutableListOf<Long>()
    /**
     * File of the segment being recorded; it also tags which recording's events are still current.
     */
    private var activeOutputFile: File? = null
    /**
     * Length of the live segment from the last Status event, in milliseconds.
     */
    private var activeDurationMs = 0L
    /**
     * Set when finishing is asked for during a live segment; run once that segment finalizes.
     */
    private var pendingFinish: ((Result<RecordingExportResult>) -> Unit)? = null
    /**
     * Set when pausing during a live segment; Finalize turns it into the Paused state.
     */
    private var pendingPause = false

    fun bindCamera(
        lifecycleOwner: LifecycleOwner,
        surfaceProvider: Preview.SurfaceProvider,
        settings: CameraCaptureSettings = captureSettings,
    ) {
        // Owner and surface are compared by identity, settings by equality.
        val sameBinding = boundLifecycleOwner === lifecycleOwner &&
            boundSurfaceProvider === surfaceProvider &&
            boundSettings == settings
        // Stored before the early return so later calls compare against the newest request.
        boundLifecycleOwner = lifecycleOwner
        boundSurfaceProvider = surfaceProvider
        captureSettings = settings
        // Skips rebinding only when a capture already exists for identical inputs.
        if (videoCapture != null && sameBinding) return
        // Binding is asynchronous: the listener runs on the main thread once the provider is
        // ready, and videoCapture keeps its old value until then.
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener(
            {
                // Any failure in resolving, building or binding ends in an Error state instead of
                // propagating.
                runCatching {
                    val cameraProvider = providerFuture.get()
                    val cameraInfo = selectFrontCameraInfo(cameraProvider)
                    val capabilityStatus = resolveCapabilityStatus(cameraInfo, settings)
                    _settingsStatus.value = capabilityStatus
                    val captureOptions = buildCaptureRequestOptions(capabilityStatus)

                    // The fps range and stabilization are set on the preview builder here and,
                    // after binding, again through Camera2CameraControl.
                    val preview = Preview.Builder()
                        .also { builder -> applyCaptureOptions(builder, capabilityStatus) }
                        .build()
                        .also { it.setSurfaceProvider(surfaceProvider) }
                    // The recorder tries qualities in order, e.g. HD720P30 gives HD, FHD, SD; if
                    // none fits it falls back to the nearest quality at or below SD, then above
                    // it.
                    val recorder = Recorder.Builder()
                        .setExecutor(executor)
                        .setQualitySelector(
                            QualitySelector.fromOrderedList(
                                qualityFallbackOrder(capabilityStatus.appliedPreset),
                                FallbackStrategy.lowerQualityOrHigherThan(Quality.SD),
                            ),
                        )
                        .build()
                    videoCapture = VideoCapture.withOutput(recorder)
                    // Drops earlier use cases so a rebind replaces the previous binding instead of
                    // adding to it.
                    cameraProvider.unbindAll()
                    val camera = cameraProvider.bindToLifecycle(
                        lifecycleOwner,
                        CameraSelector.DEFAULT_FRONT_CAMERA,
                        preview,
                        videoCapture,
                    )
                    Camera2CameraControl.from(camera.cameraControl).setCaptureRequestOptions(captureOptions)
                    boundSettings = settings
                }.onFailure {
                    // Clearing both makes the next bindCamera with the same arguments try again.
                    videoCapture = null
                    boundSettings = null
                    _state.value = RecordingState.Error("摄像头启动失败：${it.message ?: it.javaClass.simpleName}")
                }
            },
            ContextCompat.getMainExecutor(context),
        )
    }

    /**
     * While a segment is live or the session is preparing, paused, finishing or exporting, the
     * settings are only stored and reported as not applicable; returns false. Otherwise they are
     * applied by rebinding, or recorded as-is when nothing is bound yet, and true is returned.
     */
    fun applyCaptureSettings(settings: CameraCaptureSettings): Boolean {
        if (activeRecording != null || _state.value is RecordingState.Preparing || _state.value is RecordingState.Paused || _state.value is RecordingState.Finishing || _state.value is RecordingState.Exporting) {
            captureSettings = settings
            _settingsStatus.value = _settingsStatus.value.copy(
                selectedSettings = settings,
                message = "录制中无法修改参数",
            )
            return false
        }
        captureSettings = settings
        val owner = boundLifecycleOwner
        val surface = boundSurfaceProvider
        if (owner != null && surface != null) {
            // Forces a real rebind even when the settings equal the bound ones.
            boundSettings = null
            bindCamera(owner, surface, settings)
        } else {
            // With no camera to check, the status assumes the selected preset applies and
            // stabilization is off.
            _settingsStatus.value = _settingsStatus.value.copy(
                selectedSettings = settings,
                appliedPreset = settings.preset,
                videoStabilizationEnabled = false,
                message = CameraSettingsResolver.statusMessage(settings.preset, settings.preset, settings.stabilizationEnabled, false),
            )
        }
        return true
    }

    /**
     * Ignored while a segment is live or starting; otherwise earlier segments and their files are
     * discarded first.
     */
    fun startRecordingSession(title: String = "teleprompter") {
        if (activeRecording != null || _state.value is RecordingState.Preparing) return
        reset(discardFiles = true)
        sessionTitle = title.ifBlank { "teleprompter" }
        startNextSegment()
    }

    /**
     * Appends to the existing segments; the new index equals the number already kept.
     */
    fun continueRecordingSession() {
        if (activeRecording != null || _state.value is RecordingState.Preparing) return
        startNextSegment()
    }

    /**
     * For prompting that starts before the camera records. Unless a segment is recording, being
     * prepared or paused, a new session begins as in startRecordingSession, without a segment yet:
     * continueRecordingSession starts it afterwards. Returns what startPrompting returns, whether
     * prompting started so that shooting can go on.
     */
    suspend fun startPromptingBeforeCamera(
        title: String = "teleprompter",
        startPrompting: suspend () -> Boolean,
    ): Boolean {
        if (activeRecording == null && _state.value !is RecordingState.Preparing && _state.value !is RecordingState.Paused) {
            reset(discardFiles = true)
            sessionTitle = title.ifBlank { "teleprompter" }
        }
        return startPrompting()
    }

    /**
     * With nothing live, just reports Idle or Paused from the kept segments. Otherwise the state
     * stays Finishing until the Finalize event sets Paused.
     */
    fun pauseCurrentSegment() {
        val recording = activeRecording ?: run {
            _state.value = if (segmentUris.isEmpty()) RecordingState.Idle else RecordingState.Paused(segmentUris.toList(), totalDurationMs())
            return
        }
        pendingPause = true
        _state.value = RecordingState.Finishing
        recording.stop()
    }

    /**
     * Removes the newest finished segment from all three lists and deletes its file; with no
     * segments it only sets Idle. A live recording is not touched.
     */
    fun deleteLastSegment() {
        segmentFiles.removeLastOrNull()?.let { runCatching { it.delete() } }
        if (segmentUris.isNotEmpty()) segmentUris.removeAt(segmentUris.lastIndex)
        if (segmentDurations.isNotEmpty()) segmentDurations.removeAt(segmentDurations.lastIndex)
        _state.value = if (segmentUris.isEmpty()) RecordingState.Idle else RecordingState.Paused(segmentUris.toList(), totalDurationMs())
    }

    /**
     * With a live segment, export waits for its Finalize event; clearing pendingPause there lets
     * finishing win over an earlier pause. Otherwise export starts at once.
     */
    fun finishRecordingSession(onComplete: (Result<RecordingExportResult>) -> Unit) {
        val recording = activeRecording
        if (recording != null) {
            pendingPause = false
            pendingFinish = onComplete
            _state.value = RecordingState.Finishing
            recording.stop()
            return
        }
        exportSegments(onComplete)
    }

    /**
     * Closing the recording and nulling activeOutputFile make any later events of it ignored. With
     * discardFiles false, the lists are still cleared but the files stay on disk.
     */
    fun reset(discardFiles: Boolean = true) {
        activeRecording?.close()
        activeRecording = null
        pendingFinish = null
        pendingPause = false
        if (discardFiles) {
            segmentFiles.forEach { runCatching { it.delete() } }
            activeOutputFile?.let { runCatching { it.delete() } }
        }
        activeOutputFile = null
        activeDurationMs = 0L
        segmentUris.clear()
        segmentFiles.clear()
        segmentDurations.clear()
        _state.value = RecordingState.Idle
    }

    /**
     * Null when there is no front camera or the query throws; resolveCapabilityStatus handles
     * null.
     */
    private fun selectFrontCameraInfo(cameraProvider: ProcessCameraProvider): CameraInfo? {
        return runCatching {
            CameraSelector.DEFAULT_FRONT_CAMERA
                .filter(cameraProvider.availableCameraInfos)
                .firstOrNull()
        }.getOrNull()
    }

    private fun resolveCapabilityStatus(
        cameraInfo: CameraInfo?,
        settings: CameraCaptureSettings,
    ): CameraCapabilityStatus {
        // Without camera info the selected preset is assumed to work and the camera is not marked
        // bound.
        if (cameraInfo == null) {
            return CameraCapabilityStatus(
                selectedSettings = settings,
                appliedPreset = settings.preset,
                message = "${settings.preset.title} · 摄像头能力待检测",
            )
        }
        // An empty quality list is treated as support for FHD, HD and SD.
        val supportedQualities = QualitySelector.getSupportedQualities(cameraInfo).toSet()
            .ifEmpty { setOf(Quality.FHD, Quality.HD, Quality.SD) }
        val fpsRanges = availableFpsRanges(cameraInfo)
        // Frame-rate ranges become Kotlin IntRanges for the resolver; if it finds no supported
        // presets, 1080p30 and 720p30 are assumed.
        val supportedPresets = CameraSettingsResolver.supportedPresets(supportedQualities, fpsRanges.map { it.lower..it.upper })
            .ifEmpty { setOf(CameraQualityPreset.HD1080P30, CameraQualityPreset.HD720P30) }
        // The applied preset may differ from the selected one when the camera lacks it.
        val applied = CameraSettingsResolver.fallbackPreset(settings.preset, supportedPresets)
        val stabilizationSupported = videoStabilizationSupported(cameraInfo)
        // Stabilization counts as enabled only when both requested and supported.
        return CameraCapabilityStatus(
            selectedSettings = settings,
            appliedPreset = applied,
            supportedPresets = supportedPresets,
            targetFpsRange = CameraSettingsResolver.targetFpsRange(applied.fps, fpsRanges.map { it.lower..it.upper }),
            videoStabilizationSupported = stabilizationSupported,
            videoStabilizationEnabled = settings.stabilizationEnabled && stabilizationSupported,
            isCameraBound = true,
            message = CameraSettingsResolver.statusMessage(
                settings.preset,
                applied,
                settings.stabilizationEnabled,
                stabilizationSupported,
            ),
        )
    }

    /**
     * Options are only added when present: no target range means no fps request, disabled
     * stabilization means no stabilization request. The IntRange is turned back into a camera2
     * Range.
     */
    private fun buildCaptureRequestOptions(status: CameraCapabilityStatus): CaptureRequestOptions {
        return CaptureRequestOptions.Builder().apply {
            status.targetFpsRange?.let {
                setCaptureRequestOption(
                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                    Range(it.first, it.last),
                )
            }
            if (status.videoStabilizationEnabled) {
                setCaptureRequestOption(
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON,
                )
            }
        }.build()
    }

    /**
     * Puts the same two options on the preview use case through Camera2Interop.
     */
    private fun applyCaptureOptions(previewBuilder: Preview.Builder, status: CameraCapabilityStatus) {
        val extender = Camera2Interop.Extender(previewBuilder)
        status.targetFpsRange?.let {
            extender.setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                Range(it.first, it.last),
            )
        }
        if (status.videoStabilizationEnabled) {
            extender.setCaptureRequestOption(
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON,
            )
        }
    }

    /**
     * Empty when the characteristic is missing or the lookup throws.
     */
    private fun availableFpsRanges(cameraInfo: CameraInfo): List<Range<Int>> {
        return runCatching {
            Camera2CameraInfo.from(cameraInfo)
                .getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                ?.toList()
                .orEmpty()
        }.getOrDefault(emptyList())
    }

    /**
     * False when the characteristic is missing, lacks the ON mode, or the lookup throws.
     */
    private fun videoStabilizationSupported(cameraInfo: CameraInfo): Boolean {
        return runCatching {
            Camera2CameraInfo.from(cameraInfo)
                .getCameraCharacteristic(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)
                ?.contains(CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON) == true
        }.getOrDefault(false)
    }

    /**
     * Frame rate plays no part here, only resolution. Example: HD1080P30 gives FHD, FHD, HD, SD,
     * and distinct leaves FHD, HD, SD; UHD4K60 gives UHD, FHD, HD, SD.
     */
    private fun qualityFallbackOrder(preset: CameraQualityPreset): List<Quality> {
        val preferred = when (preset) {
            CameraQualityPreset.UHD4K30,
            CameraQualityPreset.UHD4K60,
            -> Quality.UHD
            CameraQualityPreset.HD1080P30,
            CameraQualityPreset.HD1080P60,
            -> Quality.FHD
            CameraQualityPreset.HD720P30 -> Quality.HD
        }
        return listOf(preferred, Quality.FHD, Quality.HD, Quality.SD).distinct()
    }

    /**
     * State is Preparing until the Start event arrives; activeRecording is assigned only if start
     * returns without throwing.
     */
    private fun startNextSegment() {
        val capture = videoCapture ?: run {
            _state.value = RecordingState.Error("摄像头还没有准备好")
            return
        }
        if (!hasAudioPermission()) {
            _state.value = RecordingState.Error("未授予麦克风权限，无法录制有声视频")
            return
        }
        // Index is the count of kept segments, e.g. two kept segments make this one index 2.
        val index = segmentUris.size
        val outputFile = newSegmentFile(index)
        activeOutputFile = outputFile
        activeDurationMs = 0L
        _state.value = RecordingState.Preparing
        val outputOptions = FileOutputOptions.Builder(outputFile).build()
        runCatching {
            Log.i(TAG, "shooting.camera.startRequested index=$index file=${outputFile.name} audio=enabled")
            capture.output
                .prepareRecording(context, outputOptions)
                .withAudioEnabled()
                .start(ContextCompat.getMainExecutor(context)) { event ->
                    handleRecordEvent(index, outputFile, event)
                }
        }.onSuccess {
            activeRecording = it
        }.onFailure {
            // Clearing activeOutputFile makes any stray event from the failed start be ignored.
            activeOutputFile = null
            runCatching { outputFile.delete() }
            _state.value = RecordingState.Error("录制启动失败：${it.message ?: it.javaClass.simpleName}")
        }
    }

    private fun handleRecordEvent(
        index: Int,
        outputFile: File,
        event: VideoRecordEvent,
    ) {
        // Events of a recording that reset() closed, or that a newer segment replaced, are ignored.
        if (outputFile != activeOutputFile) return
        when (event) {
            is VideoRecordEvent.Start -> {
                Log.i(TAG, "shooting.camera.started index=$index")
                _state.value = RecordingState.Recording(index, 0L)
            }
            is VideoRecordEvent.Status -> {
                // Nanoseconds to milliseconds, e.g. 2_500_000_000 ns becomes 2500 ms.
                activeDurationMs = event.recordingStats.recordedDurationNanos / 1_000_000L
                _state.value = RecordingState.Recording(index, activeDurationMs)
            }
            is VideoRecordEvent.Finalize -> {
                // Zero if no Status event arrived before finalizing.
                val durationMs = currentRecordingDurationMs()
                Log.i(
                    TAG,
                    "shooting.record.finalize index=$index error=${event.error} durationMs=$durationMs fileBytes=${outputFile.length()}",
                )
                activeRecording = null
                activeOutputFile = null
                // A segment is kept only when finalized without error and its file exists with at
                // least one byte.
                if (!event.hasError() && outputFile.exists() && outputFile.length() > 0L) {
                    segmentFiles.add(outputFile)
                    segmentUris.add(outputFile.toUri())
                    segmentDurations.add(durationMs)
                } else {
                    runCatching { outputFile.delete() }
                    // The Error set here can be overwritten just below by a pending finish or
                    // pause.
                    val cause = event.cause?.message ?: "录制失败，错误码 ${event.error}"
                    _state.value = RecordingState.Error(cause)
                }
                // A pending finish takes precedence over a pending pause and exports all kept
                // segments.
                val finish = pendingFinish
                if (finish != null) {
                    pendingFinish = null
                    pendingPause = false
                    exportSegments(finish)
                } else if (pendingPause) {
                    pendingPause = false
                    _state.value = if (segmentUris.isEmpty()) RecordingState.Idle else RecordingState.Paused(segmentUris.toList(), totalDurationMs())
                }
            }
        }
    }

    /**
     * Zero segments fail, one is returned directly by its URI without copying, two or more are
     * merged.
     */
    private fun exportSegments(onComplete: (Result<RecordingExportResult>) -> Unit) {
        val segments = segmentUris.toList()
        when (segments.size) {
            0 -> {
                val error = IllegalStateException("没有可预览的录制片段")
                _state.value = RecordingState.Error(error.message.orEmpty())
                onComplete(Result.failure(error))
            }
            1 -> {
                _state.value = RecordingState.Finished(segments)
                onComplete(Result.success(RecordingExportResult(segments.first(), totalDurationMs())))
            }
            else -> mergeSegments(segments, onComplete)
        }
    }

    private fun mergeSegments(
        segments: List<Uri>,
        onComplete: (Result<RecordingExportResult>) -> Unit,
    ) {
        _state.value = RecordingState.Exporting()
        // Named by the current time in the same cache folder; a leftover file of that name is
        // removed first.
        val outputFile = File(recordingsDir(), "recording_${System.currentTimeMillis()}.mp4")
        if (outputFile.exists()) outputFile.delete()
        val items = segments.map { uri -> EditedMediaItem.Builder(MediaItem.fromUri(uri)).build() }
        // One sequence plays the segments back to back; transmuxing copies audio and video streams
        // without re-encoding.
        val composition = Composition.Builder(EditedMediaItemSequence.Builder(items).build())
            .setTransmuxAudio(true)
            .setTransmuxVideo(true)
            .build()

        Transformer.Builder(context)
            .addListener(
                object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                        _state.value = RecordingState.Finished(segments)
                        onComplete(
                            Result.success(
                                RecordingExportResult(
                                    outputUri = outputFile.toUri(),
                                    durationMs = exportResult.durationMs.coerceAtLeast(totalDurationMs()),
                                ),
                            ),
                        )
                    }

                    override fun onError(
                        composition: Composition,
                        exportResult: ExportResult,
                        exportException: ExportException,
                    ) {
                        // A failed merge is reported as a failure. The session stays paused with
                        // its segments, so finishing can be tried again.
                        _state.value = RecordingState.Paused(segments, totalDurationMs())
                        onComplete(Result.failure(exportException))
                    }
                },
            )
            .build()
            .start(composition, outputFile.absolutePath)
    }

    /**
     * Duration of the live segment as last reported by a Status event.
     */
    private fun currentRecordingDurationMs(): Long = activeDurationMs

    /**
     * Only finished segments count; the live one is excluded.
     */
    private fun totalDurationMs(): Long = segmentDurations.sum()

    private fun newSegmentFile(index: Int): File {
        // Time, index and a random UUID keep each segment's file distinct, which the event filter
        // on activeOutputFile relies on.
        return File(recordingsDir(), "segment_${System.currentTimeMillis()}_${index}_${UUID.randomUUID()}.mp4")
    }

    private fun recordingsDir(): File {
        // Created on every call so it exists even after the cache was cleared; Android may remove
        // cache files under storage pressure.
        return File(context.cacheDir, "recordings").apply { mkdirs() }
    }

    /**
     * Checked before each segment because recording is always started with audio enabled.
     */
    private fun hasAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
    }

    private companion object {
        const val TAG = "ShootingRecording"
    }
}
