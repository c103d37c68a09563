/*
 * Exercises the recording manager's segment lifecycle without a camera. recordSegment builds
 * start, status and finalize events through CameraX's non-public static factories, sets
 * activeOutputFile, and feeds the events to handleRecordEvent in recorder order. The tests then
 * check state, the locking of capture settings, segment deletion and finishing. finish() expects
 * its callback to run before finishRecordingSession returns; the merge test instead pumps the main
 * looper until a result arrives.
 */
package com.elteren.feishuteleprompter.android.camera

import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.camera.video.AudioStats
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoRecordEvent
import androidx.core.net.toUri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * CameraX cannot record a segment under Robolectric (no encoders), so the segments are delivered
 * the way the recorder would: CameraX's own VideoRecordEvent objects handed to the manager's
 * recorder listener body, handleRecordEvent (reached by reflection; nothing was added to the
 * manager for the test).
 */
@RunWith(RobolectricTestRunner::class)
class CameraRecordingManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val manager = CameraRecordingManager(app)

    /**
     * Takes the first declared method with that name, ignoring overloads, and makes it accessible.
     * The factories are static, so they are invoked with a null receiver.
     */
    private fun hidden(type: Class<*>, name: String) = type.declaredMethods.first { it.name == name }.apply { isAccessible = true }

    /** A recorder segment [index] that ran [durationMs] and finalized into [file] (or failed). */
    private fun recordSegment(index: Int, file: File, durationMs: Long, error: Int = VideoRecordEvent.Finalize.ERROR_NONE) {
        val audio = hidden(AudioStats::class.java, "of").invoke(null, AudioStats.AUDIO_STATE_ACTIVE, null, 0.0, 0L)
        // The duration is in nanoseconds, so 1500 ms becomes 1_500_000_000. The byte count is the
        // file's length, which is 64 here.
        val stats = hidden(RecordingStats::class.java, "of").invoke(null, durationMs * 1_000_000L, file.length(), audio)
        val options = FileOutputOptions.Builder(file).build()
        val results = hidden(OutputResults::class.java, "of").invoke(null, file.toUri())
        val eventClass = VideoRecordEvent::class.java
        // The events follow the recorder's order: start, then status, then either a normal
        // finalize or a finalize carrying the error code and an exception.
        val events = listOf(
            hidden(eventClass, "start").invoke(null, options, stats),
            hidden(eventClass, "status").invoke(null, options, stats),
            if (error == VideoRecordEvent.Finalize.ERROR_NONE) hidden(eventClass, "finalize").invoke(null, options, stats, results)
            else hidden(eventClass, "finalizeWithError").invoke(null, options, stats, results, error, RuntimeException("encoder failed")),
        )
        // The signature is (Int, File, VideoRecordEvent), matching the segment index, its file and
        // the event.
        val handle = CameraRecordingManager::class.java.getDeclaredMethod("handleRecordEvent", Int::class.java, File::class.java, eventClass)
            .apply { isAccessible = true }
        // The file that startRecordingSession would have reserved for this segment.
        CameraRecordingManager::class.java.getDeclaredField("activeOutputFile").apply { isAccessible = true }.set(manager, file)
        // Every event carries the same index and file.
        events.forEach { handle.invoke(manager, index, file, it) }
    }

    /**
     * Each file holds 64 bytes with values 0..63, which is not valid MP4 data.
     */
    private fun segmentFile(name: String) = File(app.cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }

    private fun finish(): Result<RecordingExportResult> {
        var result: Result<RecordingExportResult>? = null
        // If the callback has not run by the time finishRecordingSession returns, result!! throws
        // a NullPointerException.
        manager.finishRecordingSession { result = it }
        return result!!
    }

    @Test
    fun noSegmentsFailsAndStartWithoutCameraIsRefused() {
        // With no segments recorded, finishing fails and the state becomes an error.
        assertTrue(finish().isFailure)
        assertEquals(RecordingState.Error("没有可预览的录制片段"), manager.state.value)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Audio permission is granted first, so the error checked here is the camera one.
        manager.startRecordingSession("take")
        assertEquals(RecordingState.Error("摄像头还没有准备好"), manager.state.value)
    }

    @Test
    fun segmentsAreKeptLockedAndOneIsReturnedAsIs() {
        val first = segmentFile("a.mp4")
        recordSegment(0, first, 1500)
        // The Recording state carries the segment index and its duration in ms.
        assertEquals(RecordingState.Recording(0, 1500), manager.state.value)
        manager.pauseCurrentSegment()
        // The Paused state lists the finalized segments' Uris and the total duration in ms.
        assertEquals(RecordingState.Paused(listOf(first.toUri()), 1500), manager.state.value)

        // Settings are locked between segments: stored as requested, not applied.
        val wanted = CameraCaptureSettings(CameraQualityPreset.HD720P30)
        // During a session the request is refused and stored as selected, while the applied preset
        // stays at 1080p30.
        assertFalse(manager.applyCaptureSettings(wanted))
        assertEquals("录制中无法修改参数", manager.settingsStatus.value.message)
        assertEquals(wanted, manager.settingsStatus.value.selectedSettings)
        assertEquals(CameraQualityPreset.HD1080P30, manager.settingsStatus.value.appliedPreset)

        // A failed segment is dropped with its file; a second one is kept, then deleted again.
        val failed = segmentFile("b.mp4")
        recordSegment(1, failed, 300, VideoRecordEvent.Finalize.ERROR_ENCODING_FAILED)
        // The exception's message from the failed finalize becomes the Error text.
        assertEquals(RecordingState.Error("encoder failed"), manager.state.value)
        assertFalse(failed.exists())
        val second = segmentFile("c.mp4")
        // Index 1 is reused because the failed segment was dropped.
        recordSegment(1, second, 700)
        manager.pauseCurrentSegment()
        // The total duration is 1500 + 700 = 2200 ms.
        assertEquals(RecordingState.Paused(listOf(first.toUri(), second.toUri()), 2200), manager.state.value)
        manager.deleteLastSegment()
        assertFalse(second.exists())

        // With one segment left, the result is that segment's own Uri and 1500 ms, returned
        // without merging.
        assertEquals(Result.success(RecordingExportResult(first.toUri(), 1500)), finish())
        assertEquals(RecordingState.Finished(listOf<Uri>(first.toUri())), manager.state.value)

        // Once the session is over, settings apply again.
        manager.reset(discardFiles = true)
        // reset with discardFiles deletes the kept segment file.
        assertFalse(first.exists())
        // With no session running, the settings are applied and the call returns true.
        assertTrue(manager.applyCaptureSettings(wanted))
        assertEquals("720p30 · 无防抖", manager.settingsStatus.value.message)
    }

    @Test
    fun twoSegmentsThatCannotBeMergedFailTheFinish() {
        val segments = listOf(segmentFile("a.mp4"), segmentFile("b.mp4")) // not MP4 data: the transformer cannot read them
        recordSegment(0, segments[0], 500)
        recordSegment(1, segments[1], 700)
        var result: Result<RecordingExportResult>? = null
        // This merge finishes asynchronously, so the loop idles the main looper and sleeps until a
        // result arrives or 30 s pass.
        manager.finishRecordingSession { result = it }
        val deadline = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(result.toString(), result!!.isFailure)
        // After the failed merge the state returns to Paused with both segments and 500 + 700 =
        // 1200 ms.
        assertEquals(RecordingState.Paused(segments.map { it.toUri() }, 1200), manager.state.value) // kept for another try
    }
}
