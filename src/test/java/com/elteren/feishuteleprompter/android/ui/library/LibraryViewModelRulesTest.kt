/*
 * Checks three LibraryViewModel rules against the app's Room DAO and a DocumentRepository built
 * from FeishuSyncConfigStore and AppModule's backend API, with BackendStubRule applied around each
 * test. The rules are: grouping by whole days since the last update, deriving a title when none is
 * given, and how a sync ends when its backend check fails. Each test writes through the DAO or the
 * view model, then polls uiState.value or the collected events with await, which also runs the
 * main looper so main-dispatcher work can advance.
 */
package com.elteren.feishuteleprompter.android.ui.library

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository
import com.elteren.feishuteleprompter.android.di.AppModule
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import com.elteren.feishuteleprompter.android.testing.storeFeishuConfig
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** LibraryViewModel's rules over the app's Room store and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LibraryViewModelRulesTest {
    @get:Rule
    val backend = BackendStubRule()

    private val context by lazy { ApplicationProvider.getApplicationContext<Context>() }
    private val dao by lazy { AppModule.provideDatabase(context).documentDao() }
    /**
     * Starts a collector on the main dispatcher as soon as the view model is built, so uiState has
     * a subscriber for the rest of the test; the launched job is never cancelled.
     */
    private val viewModel by lazy {
        val store = FeishuSyncConfigStore(context)
        LibraryViewModel(DocumentRepository(dao, store, AppModule.provideBackendApi(store))).also { vm ->
            CoroutineScope(Dispatchers.Main).launch { vm.uiState.collect {} }
        }
    }

    /**
     * Polls up to 1,000 times. Each round runs everything queued on the paused main looper,
     * returns the read value once until accepts it, and otherwise sleeps 10 ms. After about ten
     * seconds of sleeping it fails, with one last read in the message.
     */
    private fun <T> await(read: () -> T, until: (T) -> Boolean): T {
        repeat(1_000) {
            shadowOf(Looper.getMainLooper()).idle()
            read().let { if (until(it)) return it }
            Thread.sleep(10)
        }
        error("timed out: ${read()}")
    }

    @Test
    fun groupsByWholeDaysSinceUpdateInFixedOrder() {
        val noon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        // The days come in pairs on either side of each group edge (6/7, 29/30, 89/90), and -1
        // puts one update a day in the future; day 7, for example, is 604,800,000 ms before noon.
        listOf(-1, 0, 6, 7, 29, 30, 89, 90).forEach { days ->
            val time = noon - days * 86_400_000L
            runBlocking { dao.insertOrUpdate(TeleprompterDocumentEntity("d$days", "d$days", "x", createdAt = time, updatedAt = time)) }
        }
        val groups = await({ viewModel.uiState.value.grouped }) { g -> g.sumOf { it.documents.size } == 8 }
        // The groups must appear in this fixed order, with the newest update first inside each
        // group: d-1 (tomorrow), then d0, then d6. A future update counts as recent.
        assertEquals(
            listOf(
                "最近" to listOf("d-1", "d0", "d6"),
                "7天前" to listOf("d7", "d29"),
                "30天前" to listOf("d30", "d89"),
                "更早" to listOf("d90"),
            ),
            groups.map { group -> group.title to group.documents.map { it.id } },
        )
    }

    @Test
    fun blankTitleFallsBackToFirstContentLineThenPlaceholder() {
        // A blank title makes the view model take the first non-blank content line, cut here to 18
        // characters, so the 20-character line loses its last two. A blank title with blank
        // content falls back to 新台词.
        viewModel.createDocument("  ", "\n   一二三四五六七八九十一二三四五六七八九十\n第二行")
        viewModel.createDocument("", " ")
        val titles = await({ viewModel.uiState.value.documents.map { it.title }.toSet() }) { it.size == 2 }
        assertEquals(setOf("一二三四五六七八九十一二三四五六七八", "新台词"), titles)
    }

    @Test
    fun syncStopsWhenBackendConfigIsIncompleteOrUnreachable() {
        val events = mutableListOf<LibraryViewModel.LibraryEvent>()
        CoroutineScope(Dispatchers.Main).launch { viewModel.events.collect { events += it } }
        // Complete locally, but the stand-in has no Feishu app config: treated as missing configuration.
        storeFeishuConfig("cli_x", "secret", "file:" + backend.driveFolder.path)
        viewModel.syncFromFeishu()
        await({ events.toList() }) { it == listOf(LibraryViewModel.LibraryEvent.FeishuConfigurationRequired) }
        assertEquals(LibraryViewModel.SyncState.Idle, viewModel.uiState.value.syncState)

        val store = FeishuSyncConfigStore(context)
        // Points the backend base URL at a loopback port. The next sync must end in Failed, with a
        // message that starts with the config-check prefix.
        runBlocking { store.update(store.current().copy(backendBaseURL = "http://127.0.0.1:9/")) }
        viewModel.syncFromFeishu()
        val failed = await({ viewModel.uiState.value.syncState }) { it is LibraryViewModel.SyncState.Failed }
        assertTrue(failed.toString(), (failed as LibraryViewModel.SyncState.Failed).message.startsWith("配置检查失败："))
    }
}
