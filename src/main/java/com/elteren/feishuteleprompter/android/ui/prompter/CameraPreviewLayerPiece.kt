/*
 * Stores every argument for one CameraPreviewLayer call so it can run later as a function taking a
 * Composer; invoke forwards the stored values in declaration order, then the composer and force
 * int it receives.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.Composer
import androidx.lifecycle.LifecycleOwner
import com.elteren.feishuteleprompter.android.camera.CameraCaptureSettings

internal class CameraPreviewLayerPiece(
    private val isPermissionGranted: Boolean,
    private val isRecording: Boolean,
    private val isPreviewing: Boolean,
    private val captureSettings: CameraCaptureSettings,
    private val model: PrompterViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, force: Int): Unit = CameraPreviewLayer(
      isPermissionGranted,
      isRecording,
      isPreviewing,
      captureSettings,
      model,
      lifecycleOwner,
      changed,
      composer,
      force,
    )
}
