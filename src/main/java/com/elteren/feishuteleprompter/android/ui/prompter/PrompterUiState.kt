/*
 * Holds one immutable snapshot of the prompter screen: the loaded document and its plain and
 * annotated lines, loading and error state, scroll and follow progress, and camera and recording
 * details. The defaults describe the screen before anything loads. Loading is on and there is no
 * document. AI follow scroll mode is selected, follow is paused, the mode is fullscreen and
 * recording is idle.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import android.net.Uri
import com.elteren.feishuteleprompter.android.camera.CameraCapabilityStatus
import com.elteren.feishuteleprompter.android.camera.CameraCaptureSettings
import com.elteren.feishuteleprompter.android.camera.RecordingState
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.domain.follow.AnnotatedScriptLine
import com.elteren.feishuteleprompter.android.domain.follow.FollowCursor
import com.elteren.feishuteleprompter.android.domain.follow.FollowState
import com.elteren.feishuteleprompter.android.domain.follow.ScrollMode

/**
 * Being a data class, it compares by value, and copy changes single fields while keeping the rest.
 */
data class PrompterUiState(
    val document: TeleprompterDocumentEntity? = null,
    val settings: PrompterSettingsStore.PrompterSettings = PrompterSettingsStore.PrompterSettings(),
    val lines: List<String> = emptyList(),
    val annotatedLines: List<AnnotatedScriptLine> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val scrollMode: ScrollMode = ScrollMode.AI_FOLLOW,
    val activeMode: PrompterMode = PrompterMode.FULLSCREEN,
    val isListening: Boolean = false,
    val status: String = "",
    val cursor: FollowCursor? = null,
    val followState: FollowState = FollowState.PAUSED,
    val activeLine: Int? = null,
    val scrollTargetLine: Int? = null,
    val recordingState: RecordingState = RecordingState.Idle,
    val cameraCapabilityStatus: CameraCapabilityStatus = CameraCapabilityStatus(),
    val cameraCaptureSettings: CameraCaptureSettings = CameraCaptureSettings(),
    val recordingResult: Uri? = null
)
