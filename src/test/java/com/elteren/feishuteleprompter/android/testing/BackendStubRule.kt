package com.elteren.feishuteleprompter.android.testing

import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Runs the backend stand-in (stubs/backend/BackendStub.java) on a free 127.0.0.1 port for one test
 * and points the app's backend setting at it, the rest of the Feishu config blank. [driveFolder] is a temporary folder that the
 * stand-in reads as the Feishu drive folder (configure it as "file:" + its path).
 */
class BackendStubRule : ExternalResource() {
    lateinit var baseUrl: String
        private set
    lateinit var driveFolder: File
        private set
    private lateinit var process: Process

    override fun before() {
        val dataDir = Files.createTempDirectory("backend-stub").toFile()
        driveFolder = File(dataDir, "drive").apply { mkdirs() }
        process = ProcessBuilder("java", "stubs/backend/BackendStub.java", "0", dataDir.path)
            .redirectErrorStream(true)
            .start()
        val reader = process.inputStream.bufferedReader()
        val line = generateSequence { reader.readLine() }.first { it.contains("http://127.0.0.1:") }
        baseUrl = Regex("http://127\\.0\\.0\\.1:\\d+/").find(line)!!.value
        Thread { reader.forEachLine { } }.apply { isDaemon = true }.start()
        val store = FeishuSyncConfigStore(ApplicationProvider.getApplicationContext())
        runBlocking { store.update(FeishuSyncConfigStore.FeishuSyncConfig(backendBaseURL = baseUrl)) }
    }

    override fun after() {
        process.destroy()
    }
}
