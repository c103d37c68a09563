/*
 * Exercises the Room DAOs from AppModule against a database built per test instance. The document
 * test has a watcher coroutine that collects observeAll as id lists into an unlimited channel.
 * After each write, next() takes the following distinct emission, so the test checks both stored
 * rows and how the Flow re-emits. The recording test checks newest-first order, replacement on a
 * duplicate id, and deletion.
 */
package com.elteren.feishuteleprompter.android.data.local.db

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.data.local.entity.RecordingAssetEntity
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.di.AppModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own database, closed by close().
     */
    private val db = AppModule.provideDatabase(ApplicationProvider.getApplicationContext<Context>())

    @After fun close() = db.close()

    @Test
    fun documentsRoundTripSearchAndFlowReEmission() = runBlocking {
        val dao = AppModule.provideDocumentDao(db)
        val seen = Channel<List<String>>(Channel.UNLIMITED)
        // Runs on Dispatchers.IO beside runBlocking's thread. distinctUntilChanged hides
        // re-emissions that leave the id list unchanged, and the unlimited channel means send
        // never suspends.
        val watcher = launch(Dispatchers.IO) {
            dao.observeAll().map { list -> list.map { it.id } }.distinctUntilChanged().collect { seen.send(it) }
        }
        // Fails with a timeout if no new distinct list arrives within 5 s.
        suspend fun next() = withTimeout(5_000) { seen.receive() }
        assertEquals(emptyList<String>(), next())

        val a = TeleprompterDocumentEntity(
            id = "a", title = "0315 Opening", content = "saves 50% time", sortOrder = 1.5,
            externalId = "ext", ownerName = "Ann", excerpt = "saves", createdAt = 1, updatedAt = 2, syncedAt = 3,
        )
        dao.insertOrUpdate(a)
        assertEquals(listOf("a"), next())
        dao.insertOrUpdate(TeleprompterDocumentEntity(id = "b", title = "Notes", content = "x", origin = "feishu", createdAt = 1, updatedAt = 5))
        // The order follows updatedAt: b (5) before a (2). After a is renamed with updatedAt 9, a
        // leads.
        assertEquals(listOf("b", "a"), next())
        assertEquals(a, dao.getById("a"))
        assertEquals(a, dao.observeById("a").first())

        // Search matches text in content ("50%") and in the title without regard to case ("note"
        // finds "Notes"). An empty query returns every row in list order.
        assertEquals(listOf("a"), dao.search("50%").map { it.id })
        assertEquals(listOf("b"), dao.search("note").map { it.id })
        assertEquals(listOf("b", "a"), dao.search("").map { it.id })
        // Only the row whose origin is "feishu" counts as a feishu document.
        assertEquals(listOf("b"), dao.getFeishuDocuments().map { it.id })

        dao.update(a.copy(title = "Renamed", updatedAt = 9))
        // Updating an id that does not exist changes no row, so the next emission reflects only
        // the rename.
        dao.update(a.copy(id = "missing"))
        assertEquals(listOf("a", "b"), next())
        assertEquals(listOf("Renamed", "Notes"), dao.getAll().map { it.title })

        dao.deleteById("a")
        assertEquals(listOf("b"), next())
        dao.delete(dao.getById("b")!!)
        assertEquals(emptyList<String>(), next())
        // After deletion observeById emits null and does not throw.
        assertNull(dao.observeById("b").first())
        // The watcher must be cancelled, or runBlocking would wait forever on the endless collect.
        watcher.cancel()
    }

    @Test
    fun recordingsNewestFirstAndDelete() = runBlocking {
        val dao = AppModule.provideRecordingAssetDao(db)
        // The only difference in order is createdAt, 10 against 20.
        val old = RecordingAssetEntity("r1", "Take 1", "t1.mp4", "file:///t1.mp4", createdAt = 10, durationMs = 4_000)
        val new = RecordingAssetEntity("r2", "Take 2", "t2.mp4", "file:///t2.mp4", createdAt = 20)
        dao.insertOrUpdate(old)
        dao.insertOrUpdate(new)
        // Newest createdAt comes first.
        assertEquals(listOf(new, old), dao.observeAll().first())
        // Inserting an existing id replaces that row in place.
        dao.insertOrUpdate(old.copy(title = "Take 1b"))
        assertEquals("Take 1b", dao.getById("r1")?.title)
        dao.delete(new)
        assertEquals(listOf("r1"), dao.getAll().map { it.id })
    }
}
