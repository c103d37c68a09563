/*
 * Covers DocumentRepository's local editing, its rule for replacing rows on sync, and the calendar
 * built from titles. Local create and update derive the title and excerpt, and an edit marks the
 * row as local. shouldReplaceOnFeishuSync is called directly with pairs of existing and incoming
 * rows. The calendar test seeds rows whose titles start with MMDD and checks the days found in
 * given months and the schedules for one day.
 */
package com.elteren.feishuteleprompter.android.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository.Companion.shouldReplaceOnFeishuSync
import com.elteren.feishuteleprompter.android.di.AppModule
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = AppModule.provideDatabase(context)
    private val dao = AppModule.provideDocumentDao(db)
    private val store = FeishuSyncConfigStore(context)
    private val repository = DocumentRepository(dao, store, AppModule.provideBackendApi(store))

    @After fun close() = db.close()

    /**
     * Empty content keeps excerpts out of the way. updatedAt drives ordering in the schedule test.
     */
    private fun doc(id: String, title: String, origin: String = "local", updatedAt: Long = 1, externalId: String? = null, remoteId: String? = null) =
        TeleprompterDocumentEntity(id = id, title = title, content = "", origin = origin, externalId = externalId, remoteId = remoteId, createdAt = 1, updatedAt = updatedAt)

    @Test
    fun localCreateAndUpdateSetTitlesExcerptsAndOrigin() = runBlocking {
        // A blank title becomes "未命名稿件". The excerpt collapses every run of whitespace to one
        // space: "a\n\n  b\tc" becomes "a b c".
        val untitled = repository.createLocal("", "a\n\n  b\tc")
        assertEquals("未命名稿件" to "a b c", untitled.title to untitled.excerpt)
        assertEquals(untitled, repository.getById(untitled.id))
        // "x " repeated 100 times is 200 characters, and the excerpt is cut to 120.
        assertEquals(120, repository.createLocal("Long", "x ".repeat(100)).excerpt.length)

        // Returns true for an existing id. A title-only update keeps the earlier excerpt.
        assertTrue(repository.updateLocal(untitled.id, title = "Renamed"))
        assertEquals("Renamed" to "a b c", repository.getById(untitled.id)!!.let { it.title to it.excerpt })
        // Content is stored raw while its excerpt is collapsed. Clearing the title again falls
        // back to the default title.
        assertTrue(repository.updateLocal(untitled.id, title = "", content = "new\n text"))
        val edited = repository.getById(untitled.id)!!
        assertEquals(listOf("未命名稿件", "new\n text", "new text"), listOf(edited.title, edited.content, edited.excerpt))
        // An unknown id returns false and does not throw.
        assertFalse(repository.updateLocal("missing", title = "x"))

        dao.insertOrUpdate(doc("f", "Synced", origin = "feishu"))
        // Editing a row that came from sync turns its origin into "local".
        assertTrue(repository.updateLocal("f", content = "edited"))
        assertEquals("local", repository.getById("f")!!.origin)
    }

    @Test
    fun feishuSyncReplacesLinkedOrSameExternalIdRowsOnly() {
        val incoming = doc("in", " 0315  Opening ", origin = "feishu", externalId = "tok")
        assertFalse(shouldReplaceOnFeishuSync(incoming.copy(title = "other"), incoming))
        // externalIds match after trimming (" tok " against "tok"), even when the titles differ.
        assertTrue(shouldReplaceOnFeishuSync(doc("x", "other", externalId = " tok "), incoming))
        // Blank externalIds never count as a match.
        assertFalse(shouldReplaceOnFeishuSync(doc("x", "other", externalId = ""), incoming.copy(externalId = " ")))
        // Titles compare after trimming and collapsing inner spaces (" 0315  Opening " against
        // "0315 Opening"). Such a match replaces only a row of origin "feishu" or one with a
        // remoteId, never a plain local row.
        assertTrue(shouldReplaceOnFeishuSync(doc("x", "0315 Opening", origin = "feishu"), incoming))
        assertTrue(shouldReplaceOnFeishuSync(doc("x", "0315 Opening", remoteId = "r"), incoming))
        assertFalse(shouldReplaceOnFeishuSync(doc("x", "0315 Opening"), incoming))
        // Blank titles never match, even between two feishu rows.
        assertFalse(shouldReplaceOnFeishuSync(doc("x", "  ", origin = "feishu"), incoming.copy(title = " ", externalId = null)))
    }

    /**
     * Only titles that begin with a valid MMDD give a day, and the year comes from the month asked
     * for. "0230" is never a date, "0229" only in leap years, and "Notes 0316" does not begin with
     * digits. The "cloud" row has a valid title and is still never returned.
     */
    @Test
    fun calendarDaysAndSchedulesComeFromMmddTitles() = runBlocking {
        listOf(
            doc("local", "0315 Opening", updatedAt = 1),
            doc("feishu", " 0315 Script", origin = "feishu", updatedAt = 5),
            doc("draft", "0315 Another", updatedAt = 1),
            doc("cloud", "0320 Cloud", origin = "cloud"),
            doc("end", "0331 End"),
            doc("impossible", "0230 Never"),
            doc("leap", "0229 Leap"),
            doc("april", "0401 April"),
            doc("plain", "Notes 0316"),
        ).forEach { dao.insertOrUpdate(it) }

        // March 2026 yields the 15th and 31st. 0320 (cloud), 0401 and "Notes 0316" drop out.
        assertEquals(setOf(LocalDate.of(2026, 3, 15), LocalDate.of(2026, 3, 31)), repository.getCalendarMonth(YearMonth.of(2026, 3)).getOrThrow())
        // 2026 is not a leap year, so neither 0229 nor 0230 gives a February day.
        assertEquals(emptySet<LocalDate>(), repository.getCalendarMonth(YearMonth.of(2026, 2)).getOrThrow())
        // In 2024, a leap year, 0229 becomes 2024-02-29.
        assertEquals(setOf(LocalDate.of(2024, 2, 29)), repository.getCalendarMonth(YearMonth.of(2024, 2)).getOrThrow())

        val schedules = repository.getCalendarSchedules(LocalDate.of(2026, 3, 15)).getOrThrow()
        // All three titles start with 0315. The feishu row, with updatedAt 5, comes before the two
        // local rows, which have updatedAt 1.
        assertEquals(listOf("feishu", "draft", "local"), schedules.map { it.documentId })
        val first = schedules.first()
        // The id is "calendar-" plus the document id, the date is ISO, and the time is "--:--".
        // The title keeps its leading space, and the subtitle depends on the origin.
        assertEquals(
            listOf("calendar-feishu", "2026-03-15", "--:--", " 0315 Script", "飞书文稿"),
            listOf(first.id, first.date, first.time, first.title, first.subtitle),
        )
        assertEquals("本地文稿", schedules.last().subtitle)
        // 0320 exists only on the cloud row, so that day has no schedules.
        assertEquals(emptyList<Any>(), repository.getCalendarSchedules(LocalDate.of(2026, 3, 20)).getOrThrow())
    }
}
