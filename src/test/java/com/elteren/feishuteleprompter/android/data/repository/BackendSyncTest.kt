/*
 * Runs DocumentRepository with the real Room DAO and the config store, plus the backend API
 * AppModule builds from that store. Files written into BackendStubRule's drive folder serve as the
 * remote documents. The test moves from an unconfigured backend, where sync reports "error", to a
 * saved config that triggers a sync. That sync replaces linked or feishu-origin local rows and
 * keeps a plain local draft. It ends with a remote delete followed by a refresh and a full sync.
 */
package com.elteren.feishuteleprompter.android.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.di.AppModule
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repository against the backend stand-in, reached through the app's backendBaseURL setting. */
@RunWith(RobolectricTestRunner::class)
class BackendSyncTest {
    /**
     * Supplies baseUrl and driveFolder for the backend the repository talks to.
     */
    @get:Rule val backend = BackendStubRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = AppModule.provideDatabase(context)
    private val dao = AppModule.provideDocumentDao(db)
    private val store = FeishuSyncConfigStore(context)
    /**
     * The API takes the store, so the backendBaseURL written into the store below decides where
     * requests go.
     */
    private val repository = DocumentRepository(dao, store, AppModule.provideBackendApi(store))

    @After fun close() = db.close()

    private fun local(id: String, title: String, origin: String = "local", remoteId: String? = null) =
        TeleprompterDocumentEntity(id = id, title = title, content = "old", origin = origin, remoteId = remoteId, createdAt = 1, updatedAt = 1)

    @Test
    fun syncUpsertsBackendDocumentsReplacingLinkedCopies() = runBlocking {
        // A file's name minus its extension becomes the title. The raw text becomes content, and
        // an excerpt with whitespace collapsed ("Hello, world") is derived from it.
        val opening = File(backend.driveFolder, "0315 Opening.txt").apply { writeText("Hello,\n\n  world") }
        File(backend.driveFolder, "Notes.md").writeText("n")
        // Only the backend URL is set. Without app credentials, health reports unconfigured and a
        // full sync returns status "error".
        store.update(FeishuSyncConfigStore.FeishuSyncConfig(backendBaseURL = backend.baseUrl))
        assertFalse(repository.health().getOrThrow().configured)
        assertFalse(repository.hasLocalFeishuSyncConfig())
        assertEquals("error", repository.syncAllFromBackend().getOrThrow().first.status)

        // Three rows are set up to test replacement. "draft" is a plain local row with the same
        // title. "linked" differs only in whitespace and carries a remoteId. "stale" has origin
        // "feishu" and is titled Notes.
        dao.insertOrUpdate(local("draft", "0315 Opening"))
        dao.insertOrUpdate(local("linked", " 0315  Opening", remoteId = "old-remote"))
        dao.insertOrUpdate(local("stale", "Notes", origin = "feishu"))
        val config = store.current().copy(appId = "cli", appSecret = "secret", driveFolderUrl = "file:" + backend.driveFolder.path)
        // Saving credentials also syncs. Afterwards there are 3 rows: draft kept, plus one synced
        // row for each of the two files, which replace linked and stale.
        assertTrue(repository.saveFeishuSyncConfig(config).getOrThrow().appSecretConfigured)
        assertTrue(repository.health().getOrThrow().configured)
        assertTrue(repository.hasLocalFeishuSyncConfig())

        val rows = dao.getAll()
        assertEquals(3, rows.size)
        assertEquals("draft", rows.single { !it.isFeishu }.id)
        val synced = rows.single { it.isFeishu && it.title == "0315 Opening" }
        // A synced row's remoteId equals its own id.
        assertEquals(listOf(synced.id, "Hello, world", "Hello,\n\n  world"), listOf(synced.remoteId, synced.excerpt, synced.content))
        // updatedAt is taken from the file's modification time.
        assertEquals(opening.lastModified(), synced.updatedAt)
        assertNotNull(synced.externalId)
        assertNotNull(synced.syncedAt)

        repository.deleteRemote(synced.id).getOrThrow()
        // After the remote delete, refresh reports 1 and the local row count stays at 3. A full
        // sync then reports "synced" with a count of 2.
        assertEquals(1, repository.refreshDocumentsFromBackend())
        assertEquals(3, dao.getAll().size)
        assertEquals("synced" to 2, repository.syncAllFromBackend().getOrThrow().let { (state, count) -> state.status to count })
    }
}
