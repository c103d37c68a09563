/*
 * Builds a settings transform that copies only the video stabilization flag from the given capture
 * settings into the current prompter settings, leaving every other field unchanged.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import com.elteren.feishuteleprompter.android.camera.CameraCaptureSettings
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore

/** 将视频稳定开关写回设置。 */
internal class CameraStabilizationUpdate(
    private val next: CameraCaptureSettings,
) : suspend (PrompterSettingsStore.PrompterSettings) -> PrompterSettingsStore.PrompterSettings {
    /**
     * The preset held in next is not used here.
     */
    override suspend fun invoke(
        current: PrompterSettingsStore.PrompterSettings,
    ): PrompterSettingsStore.PrompterSettings = current.copy(
        cameraVideoStabilizationEnabled = next.stabilizationEnabled,
    )
}
