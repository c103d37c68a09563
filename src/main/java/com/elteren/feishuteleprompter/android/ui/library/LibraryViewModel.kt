/*
 * Drives the document library screen. It merges the repository's document stream with the search
 * query, source filter, selection, sync state and backend connection text into one uiState, which
 * is filtered, sorted and grouped by age. Actions only write the private MutableStateFlows, and
 * the combine recomputes the state from them. One-shot navigation signals go through a buffered
 * channel. A backend health check starts at construction. Feishu sync runs in three steps: a local
 * config check, a remote config check, then the sync itself.
 */
package com.elteren.feishuteleprompter.android.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository
import com.elteren.feishuteleprompter.android.ui.theme.feishuAccent
import com.elteren.feishuteleprompter.android.ui.theme.localAccent
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val repository: DocumentRepository,
) : ViewModel() {

    private val allDocuments: Flow<List<TeleprompterDocumentEntity>> = repository.observeAll()

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query

    private val _sourceFilter = MutableStateFlow<SourceFilter?>(null)
    val sourceFilter: StateFlow<SourceFilter?> = _sourceFilter

    private val _selectedId = MutableStateFlow<String?>(null)
    val selectedId: StateFlow<String?> = _selectedId

    private val _syncState = MutableStateFlow<SyncState>(SyncState.Idle)
    val syncState: StateFlow<SyncState> = _syncState

    /**
     * Holds this initial text until checkBackendHealth replaces it.
     */
    private val _connectionStatus = MutableStateFlow("检测连接中")
    val connectionStatus: StateFlow<String> = _connectionStatus

    /**
     * receiveAsFlow hands each event to only one collector. Events sent while nobody collects wait
     * in the buffer.
     */
    private val _events = Channel<LibraryEvent>(Channel.BUFFERED)
    val events: Flow<LibraryEvent> = _events.receiveAsFlow()

    /**
     * The six-flow combine uses the array overload, so values arrive untyped and are cast by
     * position. Indices 0 to 5 must follow the argument order. WhileSubscribed(5_000) keeps the
     * upstream running 5 seconds after the last collector leaves. Until the first emission, the
     * default LibraryUiState (isEmpty = true) is shown.
     */
    val uiState: StateFlow<LibraryUiState> = combine(
        allDocuments, _query, _sourceFilter, _selectedId, _syncState, _connectionStatus,
    ) { values: Array<Any?> ->
        @Suppress("UNCHECKED_CAST")
        val docs = values[0] as List<TeleprompterDocumentEntity>
        val q = values[1] as String
        val sf = values[2] as SourceFilter?
        val sid = values[3] as String?
        val ss = values[4] as SyncState
        val cs = values[5] as String
        // Groups are built from the already sorted list, so each group keeps that order.
        val filtered = filterAndSort(docs, q, sf)
        LibraryUiState(
            documents = filtered,
            grouped = groupDocuments(filtered),
            query = q,
            sourceFilter = sf,
            selectedId = sid,
            syncState = ss,
            connectionStatus = cs,
            isEmpty = filtered.isEmpty(),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LibraryUiState())

    init {
        checkBackendHealth()
    }

    // ── Actions ──

    fun onQueryChange(value: String) {
        _query.value = value
    }

    fun toggleSourceFilter(filter: SourceFilter) {
        // Picking the active filter again clears it to null, which shows every source. For
        // example, LOCAL then LOCAL gives null, while LOCAL then FEISHU gives FEISHU.
        _sourceFilter.value = if (_sourceFilter.value == filter) null else filter
    }

    fun selectDocument(id: String) {
        _selectedId.value = id
    }

    fun createDocument(title: String, content: String) {
        viewModelScope.launch {
            // If the trimmed title is empty, the first non-blank trimmed content line is used, cut
            // to 18 characters. If there is no such line, the default literal is used. For
            // example, title "  " with content "\n  Hello world" gives "Hello world".
            val finalTitle = title
                .trim()
                .ifEmpty {
                    content.lineSequence()
                        .map { it.trim() }
                        .firstOrNull { it.isNotEmpty() }
                        ?.take(18)
                        ?: "新台词"
                }

            // The selection and the DocumentCreated event both use the id returned by createLocal,
            // so they happen only after it completes.
            val doc = repository.createLocal(finalTitle, content)
            _selectedId.value = doc.id
            _events.send(LibraryEvent.DocumentCreated(doc.id))
        }
    }

    fun deleteDocument(document: TeleprompterDocumentEntity) {
        viewModelScope.launch {
            // Feishu documents get a remote delete before the local one. The selection is cleared
            // only when the deleted document was the selected one.
            if (document.isFeishu) {
                repository.deleteRemote(document.id)
            }
            repository.delete(document.id)
            if (_selectedId.value == document.id) {
                _selectedId.value = null
            }
        }
    }

    fun syncFromFeishu() {
        viewModelScope.launch {
            // Without local Feishu config, no network call is made. The UI is only told that
            // configuration is needed.
            if (!repository.hasLocalFeishuSyncConfig()) {
                _syncState.value = SyncState.Idle
                _events.send(LibraryEvent.FeishuConfigurationRequired)
                return@launch
            }
            _syncState.value = SyncState.Running("正在检查飞书配置")
            // return@launch inside these callbacks ends the whole coroutine. A failed fetch or an
            // incomplete config therefore never reaches the sync step. "Ready" requires the
            // configured flag, an app id, a secret and a folder URL all together.
            repository.fetchAppFeishuConfig()
                .onFailure { error ->
                    _syncState.value = SyncState.Failed("配置检查失败：${error.localizedMessage ?: error.message}")
                    return@launch
                }
                .onSuccess { config ->
                    val ready = config.configured &&
                        config.appId.isNotBlank() &&
                        config.appSecretConfigured &&
                        config.driveFolderUrl.isNotBlank()
                    if (!ready) {
                        _syncState.value = SyncState.Idle
                        _events.send(LibraryEvent.FeishuConfigurationRequired)
                        return@launch
                    }
                }
            // Reached only when the config fetch succeeded and all four fields were set.
            _syncState.value = SyncState.Running("正在同步飞书文档")
            repository.syncAllFromBackend()
                .onSuccess { (res, count) ->
                    val msg = res.error?.takeIf { it.isNotBlank() } ?: "同步完成：${res.title}"
                    _syncState.value = SyncState.Success(msg, count)
                }
                .onFailure { err ->
                    _syncState.value = SyncState.Failed("同步失败：${err.localizedMessage ?: err.message}")
                }
        }
    }

    /**
     * On success, the status text is a prefix chosen by health.ok followed by health.status. On
     * failure, it is a failure prefix followed by the error message.
     */
    private fun checkBackendHealth() {
        viewModelScope.launch {
            repository.health()
                .onSuccess { health ->
                    _connectionStatus.value = (if (health.ok) "后端已连接：" else "后端未就绪：") + health.status
                }
                .onFailure {
                    _connectionStatus.value = "后端连接失败：" + (it.localizedMessage ?: it.message)
                }
        }
    }

    fun dismissSyncStatus() {
        _syncState.value = SyncState.Idle
    }

    // ── Filtering & Sorting ──

    private fun filterAndSort(
        docs: List<TeleprompterDocumentEntity>,
        query: String,
        sourceFilter: SourceFilter?,
    ): List<TeleprompterDocumentEntity> {
        // Matching is case-insensitive on trimmed input. A document matches when the query occurs
        // in its title, content, excerpt or origin. An empty query keeps all documents that pass
        // the source filter.
        val normalizedQuery = query.trim().lowercase()
        val filtered = docs
            .filter { sourceFilter == null || sourceFilter.matches(it) }
            .filter {
                normalizedQuery.isEmpty() ||
                    it.title.lowercase().contains(normalizedQuery) ||
                    it.content.lowercase().contains(normalizedQuery) ||
                    it.excerpt.lowercase().contains(normalizedQuery) ||
                    it.origin.lowercase().contains(normalizedQuery)
            }
        // Sorts by sortOrder descending, then updatedAt, then createdAt. A null sortOrder becomes
        // Double.MIN_VALUE, the smallest positive double. Nulls therefore rank below any positive
        // sortOrder but above zero or negative ones.
        return filtered.sortedWith(
            compareByDescending<TeleprompterDocumentEntity> { it.sortOrder ?: Double.MIN_VALUE }
                .thenByDescending { it.updatedAt }
                .thenByDescending { it.createdAt },
        )
    }

    // ── Date grouping ──

    data class DocumentGroup(
        val title: String,
        val documents: List<TeleprompterDocumentEntity>,
    )

    /**
     * Assigns each document to one of four age buckets, counted in calendar days since its last
     * update.
     */
    private fun groupDocuments(docs: List<TeleprompterDocumentEntity>): List<DocumentGroup> {
        if (docs.isEmpty()) return emptyList()
        /**
         * Local midnight of today, used as the reference point for every bucket.
         */
        val now = Calendar.getInstance().apply { setToStartOfDay(this) }.timeInMillis

        fun bucket(doc: TeleprompterDocumentEntity): String {
            // The day count is taken between two local midnights. An update yesterday at 23:00
            // gives 1 (first bucket), and one 10 days ago gives 10 (second bucket). Future
            // timestamps give negative values and land in the first bucket.
            val days = ((now - startOfDay(doc.updatedAt)) / (24 * 60 * 60 * 1000L)).toInt()
            return when {
                days < 7 -> "最近"
                days < 30 -> "7天前"
                days < 90 -> "30天前"
                else -> "更早"
            }
        }

        val map = linkedMapOf<String, MutableList<TeleprompterDocumentEntity>>()
        docs.forEach { doc ->
            map.getOrPut(bucket(doc)) { mutableListOf() }.add(doc)
        }

        /**
         * The output always follows this fixed order, whatever order documents were inserted in.
         * Buckets without documents are dropped.
         */
        val order = listOf("最近", "7天前", "30天前", "更早")
        return order.mapNotNull { key ->
            map[key]?.takeIf { it.isNotEmpty() }?.let { DocumentGroup(key, it) }
        }
    }

    /**
     * Uses the default time zone's Calendar, so bucket boundaries follow the device's local days.
     */
    private fun startOfDay(time: Long): Long {
        val cal = Calendar.getInstance().apply { timeInMillis = time }
        setToStartOfDay(cal)
        return cal.timeInMillis
    }

    private fun setToStartOfDay(cal: Calendar) {
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
    }

    // ── Types ──

    enum class SourceFilter {
        LOCAL, FEISHU;

        /**
         * Sorts documents by the isFeishu flag alone. Cloud documents that are not Feishu count as
         * LOCAL.
         */
        fun matches(document: TeleprompterDocumentEntity): Boolean = when (this) {
            LOCAL -> !document.isFeishu
            FEISHU -> document.isFeishu
        }
    }

    enum class DisplayMode { LIST, CARD }

    /**
     * Running carries progress text, Success carries a message plus the count from the sync, and
     * Failed carries the error text.
     */
    sealed class SyncState {
        object Idle : SyncState()
        data class Running(val message: String) : SyncState()
        data class Success(val message: String, val count: Int) : SyncState()
        data class Failed(val message: String) : SyncState()
    }

    /**
     * Default values serve as the initial state before the first combine emission.
     */
    data class LibraryUiState(
        val documents: List<TeleprompterDocumentEntity> = emptyList(),
        val grouped: List<DocumentGroup> = emptyList(),
        val query: String = "",
        val sourceFilter: SourceFilter? = null,
        val selectedId: String? = null,
        val syncState: SyncState = SyncState.Idle,
        val connectionStatus: String = "",
        val isEmpty: Boolean = true,
    )

    /**
     * Sent through the channel once each, for navigation or prompts that should not be replayed.
     */
    sealed class LibraryEvent {
        data class DocumentCreated(val id: String) : LibraryEvent()
        data object FeishuConfigurationRequired : LibraryEvent()
    }
}

/**
 * Falls back from the trimmed title, to the excerpt cut to 32 characters, to the content with
 * whitespace runs collapsed to single spaces and cut to 32, and finally to a default literal.
 */
fun TeleprompterDocumentEntity.displayTitle(): String {
    return title.trim().ifBlank {
        excerpt.trim().take(32).ifBlank {
            content.replace(Regex("\\s+"), " ").trim().take(32).ifBlank { "未命名文稿" }
        }
    }
}

/**
 * Feishu documents show the owner name, then the owner id, then a generic member label. Cloud and
 * local documents get fixed labels.
 */
fun TeleprompterDocumentEntity.ownerText(): String {
    return when {
        isFeishu -> ownerName?.trim().orEmpty().ifBlank {
            ownerId?.trim().orEmpty().ifBlank { "飞书成员" }
        }
        isCloud -> "云端文稿"
        else -> "本地文稿"
    }
}

fun TeleprompterDocumentEntity.sourceTitle(): String = when {
    isFeishu -> "飞书"
    isCloud -> "云端"
    else -> "本地"
}

/**
 * Cloud documents share the Feishu accent. Only local documents use localAccent.
 */
fun TeleprompterDocumentEntity.sourceAccent(): Long = when {
    isFeishu -> feishuAccent
    isCloud -> feishuAccent
    else -> localAccent
}

/**
 * Creates a new formatter on each call, using the default locale and time zone.
 */
fun TeleprompterDocumentEntity.formattedUpdatedAt(): String {
    val formatter = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    return formatter.format(updatedAt)
}

fun TeleprompterDocumentEntity.dateChipText(): String {
    val formatter = SimpleDateFormat("MM/dd", Locale.getDefault())
    return formatter.format(updatedAt)
}
