/*
 * Copies a recorded video from a URI either into app-private storage, adding a database row for
 * it, or into the shared video collection through MediaStore. Both save functions run on the IO
 * dispatcher inside runCatching, so any failure comes back as a failed Result. Both copies go
 * through copyUriToOutputStream, which reads local paths directly and all other URIs through the
 * content resolver.
 */
package com.elteren.feishuteleprompter.android.ui.preview

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import com.elteren.feishuteleprompter.android.data.local.db.RecordingAssetDao
import com.elteren.feishuteleprompter.android.data.local.entity.RecordingAssetEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.OutputStream
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreviewViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val recordingAssetDao: RecordingAssetDao,
) : ViewModel() {

    suspend fun saveToLibrary(title: String, uri: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val now = System.currentTimeMillis()
            val safeTitle = title.ifBlank { "teleprompter-$now" }
            // Title "a/b" at now=1000 becomes "a_b-1000.mp4"; the timestamp separates repeated
            // titles.
            val fileName = "${safeTitle.sanitizeFileName()}-$now.mp4"
            val outputFile = File(context.filesDir, "recordings").apply {
                mkdirs()
            }.resolve(fileName)
            // Copying first means a failed copy throws before any database row is written.
            copyUriToFile(Uri.parse(uri), outputFile)
            recordingAssetDao.insertOrUpdate(
                RecordingAssetEntity(
                    UUID.randomUUID().toString(),
                    safeTitle,
                    fileName,
                    Uri.fromFile(outputFile).toString(),
                    now,
                    0L,
                ),
            )
        }
    }

    suspend fun saveToGallery(sourceUri: Uri): Result<Uri> = withContext(Dispatchers.IO) {
        runCatching {
            val resolver = context.contentResolver
            val fileName = "teleprompter-${System.currentTimeMillis()}.mp4"
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                // From Android 10 the entry goes under a Movies subfolder and stays pending,
                // hidden from other apps, until the copy finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/FeishuTeleprompter")
                    put(MediaStore.Video.Media.IS_PENDING, 1)
                }
            }
            // A null insert result becomes an IllegalStateException with this message.
            val targetUri = checkNotNull(
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values),
            ) { "无法创建系统相册文件" }
            // On any failure the half-written gallery entry is removed and the original error is rethrown
            runCatching {
                resolver.openOutputStream(targetUri)?.use { output ->
                    copyUriToOutputStream(sourceUri, output)
                } ?: throw IllegalArgumentException("无法写入系统相册")
                // Clearing values first makes the update change only the pending flag, which
                // publishes the video.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.clear()
                    values.put(MediaStore.Video.Media.IS_PENDING, 0)
                    resolver.update(targetUri, values, null, null)
                }
            }.onFailure {
                // Its own runCatching keeps a delete error from replacing the error that is
                // rethrown.
                runCatching { resolver.delete(targetUri, null, null) }
            }.getOrThrow()
            targetUri
        }
    }

    internal fun copyUriToFile(sourceUri: Uri, target: File) {
        target.outputStream().use { output ->
            copyUriToOutputStream(sourceUri, output)
        }
    }

    private fun copyUriToOutputStream(sourceUri: Uri, output: OutputStream) {
        // This return leaves the whole function from inside the inline lambda; a missing or
        // non-regular local file gives null and falls through to the resolver.
        localFileOrNull(sourceUri)?.inputStream()?.use { input ->
            input.copyTo(output)
            return
        }
        context.contentResolver.openInputStream(sourceUri)?.use { input ->
            input.copyTo(output)
        } ?: throw IllegalArgumentException("无法读取录制文件")
    }

    private fun localFileOrNull(uri: Uri): File? {
        val path = when (uri.scheme) {
            null, "" -> uri.path
            "file" -> uri.path
            else -> null
        } ?: return null
        val file = File(path)
        return file.takeIf { it.exists() && it.isFile }
    }

    internal fun String.sanitizeFileName(): String {
        // Path-unsafe characters become underscores, then at most 40 characters are kept, with a
        // fixed fallback if the result is blank.
        return replace(Regex("[\\\\/:*?\"<>|]"), "_")
            .take(40)
            .ifBlank { "teleprompter" }
    }
}
