/*
 * Pairs the Uri of an exported recording with its duration in milliseconds.
 */
package com.elteren.feishuteleprompter.android.camera

import android.net.Uri

data class RecordingExportResult(
    val outputUri: Uri,
    val durationMs: Long
)
