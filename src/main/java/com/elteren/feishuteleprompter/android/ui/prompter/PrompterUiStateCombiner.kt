/*
 * Turns one snapshot of combined flow values into a PrompterUiState and emits it. The array is
 * read by position: slot 0 holds the document, slot 1 the settings, and slots 2 to 14 the
 * remaining state fields. The order of the combined flows must match these indices. Camera
 * settings and script lines are rebuilt from the settings and document on every call.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import android.net.Uri

import com.elteren.feishuteleprompter.android.camera.CameraCapabilityStatus
import com.elteren.feishuteleprompter.android.camera.CameraCaptureSettings
import com.elteren.feishuteleprompter.android.camera.CameraQualityPreset
import com.elteren.feishuteleprompter.android.camera.RecordingState
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.domain.follow.FollowCursor
import com.elteren.feishuteleprompter.android.domain.follow.FollowScrollRequest
import com.elteren.feishuteleprompter.android.domain.follow.FollowState
import com.elteren.feishuteleprompter.android.domain.follow.ScriptPronunciationParser
import com.elteren.feishuteleprompter.android.domain.follow.ScrollMode

import kotlinx.coroutines.flow.FlowCollector

/** 从输入数组中解包并组装提词器 UI 状态。 */
@Suppress("UNCHECKED_CAST")
internal class PrompterUiStateCombiner(
    private val viewModel: PrompterViewModel,
) {
    /**
     * The array needs at least 15 entries. A value of the wrong type in any slot except 11 fails
     * its cast.
     */
    suspend fun combine(
        collector: FlowCollector<PrompterUiState>,
        values: Array<Any?>,
    ) {
        // Slot 0 may be null when no document is loaded, but a null in slot 1 fails the non-null
        // settings cast.
        val document = values[0] as TeleprompterDocumentEntity?
        val settings = values[1] as PrompterSettingsStore.PrompterSettings
        // Capture settings are derived here from the stored preset and stabilization flag, not
        // read from an input slot.
        val cameraCaptureSettings = CameraCaptureSettings(
            preset = CameraQualityPreset.fromRawValue(settings.cameraQualityPreset),
            stabilizationEnabled = settings.cameraVideoStabilizationEnabled,
        )
        // A null document gives no lines. Annotation lines are dropped only when hideAnnotations is
        // set. If filtering leaves nothing, the raw content becomes the single line.
        val scriptLines = document?.content
            ?.let { content ->
                content
                    .lineSequence()
                    .filter(RawLinesFilter(settings, viewModel))
                    .toList()
                    .ifEmpty { listOf(content) }
            }
            .orEmpty()
        // Parsing runs on every call, with showPronunciation passed through as the parser's
        // enabled flag.
        val annotatedScriptLines = ScriptPronunciationParser.parseLines(
            lines = scriptLines,
            enabled = settings.showPronunciation,
        )
        // Display lines come from the annotated lines, so lines and annotatedLines reflect the
        // same parse.
        val scriptDisplayLines = ScriptPronunciationParser.displayLines(annotatedScriptLines)

        // Only slot 11 uses a safe cast, so an unexpected value there yields a null
        // scrollTargetLine instead of throwing.
        collector.emit(
            PrompterUiState(
                document = document,
                settings = settings,
                lines = scriptDisplayLines,
                annotatedLines = annotatedScriptLines,
                isLoading = values[2] as Boolean,
                error = values[3] as String?,
                scrollMode = values[4] as ScrollMode,
                activeMode = values[5] as PrompterMode,
                isListening = values[6] as Boolean,
                status = values[7] as String,
                cursor = values[8] as FollowCursor?,
                followState = values[9] as FollowState,
                activeLine = values[10] as Int?,
                scrollTargetLine = (values[11] as? FollowScrollRequest)?.line,
                recordingState = values[12] as RecordingState,
                cameraCapabilityStatus = values[13] as CameraCapabilityStatus,
                cameraCaptureSettings = cameraCaptureSettings,
                recordingResult = values[14] as Uri?,
            ),
        )
    }
}
