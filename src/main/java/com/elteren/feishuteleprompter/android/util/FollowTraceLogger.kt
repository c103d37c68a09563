/*
 * Records follow sessions as JSON lines in follow-trace.jsonl in the app's files directory,
 * filtered by a shared level. Public calls only queue work on a serial IO scope, so a session's
 * file reset runs before any writes queued after it. startSession deletes and rebinds the file.
 * log and stopSession check the level on the caller's thread and queue write, which appends one
 * record stamped with UTC time. currentFile returns whichever file the last session or write set.
 */
package com.elteren.feishuteleprompter.android.util

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

@Singleton
class FollowTraceLogger @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Under OFF nothing is written. Under NORMAL, NORMAL messages are written. Under VERBOSE,
     * VERBOSE messages are written as well.
     */
    enum class Level {
        OFF, NORMAL, VERBOSE
    }

    /**
     * SupervisorJob keeps one failed write from cancelling later writes launched on this scope.
     * Writes run one at a time, in the order they were launched.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    /**
     * SimpleDateFormat is not thread-safe, and here it is used only inside the synchronized write.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Null until startSession or the first write sets it on the IO scope; currentFile reads it
     * without locking.
     */
    private var file: File? = null
    /**
     * Counts appends; reaching 12 calls flush, which resets it to 0.
     */
    private var pendingWrites = 0

    @Volatile
    private var level = Level.NORMAL

    fun setLevel(level: Level) {
        this.level = level
    }

    /**
     * The level is checked inside the coroutine, so the file is reset even while OFF. The record's
     * renderedTextLength counts the joining newlines: lines "ab" and "c" give 4. Its preview holds
     * at most six lines.
     */
    fun startSession(lines: List<String>, fromLine: Int) {
        scope.launch {
            // Each session starts with a fresh trace file.
            val logFile = File(context.filesDir, "follow-trace.jsonl")
            logFile.delete()
            file = logFile
            // As in log(), nothing is written while the level is OFF.
            if (level == Level.OFF) return@launch
            write(
                mapOf(
                    "event" to "session.start",
                    "fromLine" to fromLine,
                    "lineCount" to lines.size,
                    "renderedTextLength" to lines.joinToString("\n").length,
                    "linesPreview" to lines.take(6)
                ),
                Level.NORMAL
            )
        }
    }

    fun stopSession(reason: String) {
        log(mapOf("event" to "session.stop", "reason" to reason), Level.NORMAL)
    }

    /**
     * Example: at level NORMAL, a VERBOSE message returns here while a NORMAL one is queued. The
     * queued write does not recheck the level.
     */
    fun log(payload: Map<String, Any?>, messageLevel: Level = Level.NORMAL) {
        if (messageLevel == Level.OFF || level == Level.OFF) return
        // Verbose messages are only recorded when the logger itself is verbose.
        if (messageLevel == Level.VERBOSE && level != Level.VERBOSE) return
        scope.launch {
            write(payload, messageLevel)
        }
    }

    @Synchronized
    private fun write(payload: Map<String, Any?>, messageLevel: Level) {
        // Without a session, the first write creates the file and keeps it, appending to any
        // existing content.
        val logFile = file ?: File(context.filesDir, "follow-trace.jsonl").also {
            it.createNewFile()
            file = it
        }
        val record = JSONObject(payload)
        record.put("ts", dateFormat.format(Date()))
        logFile.appendText("$record\n")
        pendingWrites += 1
        if (pendingWrites >= 12) {
            flush()
        }
    }

    @Synchronized
    private fun flush() {
        pendingWrites = 0
    }

    fun currentFile(): File? = file
}
