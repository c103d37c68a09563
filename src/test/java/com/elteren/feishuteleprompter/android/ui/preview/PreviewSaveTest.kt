/*
 * Shows PreviewScreen for a generated one-second silent MP4 on the started MainActivity, taps 保存,
 * and checks both destinations. The first is exactly one recording asset in Room, whose file sits
 * in filesDir/recordings with the source's bytes. The second is exactly one MediaStore video with
 * the same bytes, announced by a toast. The backend rule has order 0, so it wraps the compose rule
 * and is in place before the activity starts.
 */
package com.elteren.feishuteleprompter.android.ui.preview

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Mp4Muxer
import com.elteren.feishuteleprompter.android.MainActivity
import com.elteren.feishuteleprompter.android.di.AppModule
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import com.elteren.feishuteleprompter.android.ui.theme.FeishuTeleprompterTheme
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * MainActivity reaches PreviewScreen only after a finished recording, which CameraX cannot make
 * under Robolectric, so the screen is set on the started activity directly.
 */
@RunWith(RobolectricTestRunner::class)
class PreviewSaveTest {
    @get:Rule(order = 0)
    val backend = BackendStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** One second of silent stereo AAC in an MP4, written with media3's muxer. */
    private fun silentMp4(file: File): File {
        val silentFrame = byteArrayOf(0x21, 0x10, 0x04, 0x60, 0x8c.toByte(), 0x1c)
        FileOutputStream(file).use { out ->
            val muxer = Mp4Muxer.Builder(out).build()
            val track = muxer.addTrack(
                Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setSampleRate(44_100).setChannelCount(2)
                    .setInitializationData(listOf(byteArrayOf(0x12, 0x10))).build(),
            )
            // 43 AAC frames of 1,024 samples each at 44,100 Hz cover about 0.998 s. Timestamps are
            // in microseconds, computed in Long and truncated: frame 1 is at 1,024,000,000 /
            // 44,100 = 23,219 µs, and frame 42 at 975,238 µs.
            repeat(43) { i ->
                muxer.writeSampleData(track, ByteBuffer.wrap(silentFrame), BufferInfo(i * 1_000_000L * 1024 / 44_100, silentFrame.size, 1))
            }
            // Closing the muxer inside use, before the stream closes, lets it finish the file
            // while the output is still open.
            muxer.close()
        }
        return file
    }

    @Test
    fun previewSavesRecordingIntoLibraryAndGallery() {
        val source = silentMp4(File(compose.activity.cacheDir, "take.mp4"))
        compose.activity.setContent {
            // Only the URI and the label shown on screen matter here; the trailing lambda is left
            // empty.
            FeishuTeleprompterTheme { PreviewScreen(Uri.fromFile(source).toString(), "1080p 30fps") {} }
        }
        compose.onNodeWithText("1080p 30fps").assertExists()
        compose.onNodeWithText("保存").performClick()

        val dao = AppModule.provideDatabase(compose.activity.applicationContext).recordingAssetDao()
        // Waits up to 10 s for the save to write a row; single() then requires exactly one.
        compose.waitUntil(10_000) { runBlocking { dao.getAll() }.isNotEmpty() }
        val asset = runBlocking { dao.getAll() }.single()
        // fileUri must carry a path, as a file: URI does; the !! fails the test otherwise.
        val saved = File(Uri.parse(asset.fileUri).path!!)
        assertEquals(File(compose.activity.filesDir, "recordings"), saved.parentFile)
        assertArrayEquals(source.readBytes(), saved.readBytes())

        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("已保存到系统相册", ShadowToast.getTextOfLatestToast())
        val resolver = compose.activity.contentResolver
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Queries every external video. Exactly one row must exist, and its _ID builds the content
        // URI that is read back below.
        val id = resolver.query(videos, arrayOf(MediaStore.Video.Media._ID), null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            it.getLong(0)
        }
        val galleryBytes = resolver.openInputStream(ContentUris.withAppendedId(videos, id))!!.use { it.readBytes() }
        assertArrayEquals(source.readBytes(), galleryBytes)
    }
}
