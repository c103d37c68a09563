/*
 * Keeps the local document store in step with a backend that syncs Feishu content, and exposes
 * local edits and calendar lookups over the same rows. Local create, update and delete go straight
 * to the DAO, while a backend refresh fetches the full document list and upserts each entry. Each
 * upsert first deletes other local rows that shouldReplaceOnFeishuSync treats as the same
 * document, so a synced copy supersedes older duplicates. Most backend calls are wrapped in
 * runCatching and return Result, but syncFeishuWikiNode, syncFeishuDriveFile and
 * refreshDocumentsFromBackend throw on failure. Calendar queries derive dates only from document
 * titles through CalendarTitleDateParser.
 */
package com.elteren.feishuteleprompter.android.data.repository

import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore
import com.elteren.feishuteleprompter.android.data.local.db.DocumentDao
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.data.remote.BackendApi
import com.elteren.feishuteleprompter.android.data.remote.Dto
import com.elteren.feishuteleprompter.android.domain.calendar.CalendarTitleDateParser
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class DocumentRepository @Inject constructor(
    private val documentDao: DocumentDao,
    private val feishuSyncConfigStore: FeishuSyncConfigStore,
    private val backendApi: BackendApi,
) {
    fun observeAll(): Flow<List<TeleprompterDocumentEntity>> = documentDao.observeAll()

    fun observeById(id: String): Flow<TeleprompterDocumentEntity?> = documentDao.observeById(id)

    suspend fun getById(id: String): TeleprompterDocumentEntity? = documentDao.getById(id)

    suspend fun health(): Result<Dto.HealthResponse> = runCatching { backendApi.health() }

    fun observeFeishuSyncConfig(): Flow<FeishuSyncConfigStore.FeishuSyncConfig> = feishuSyncConfigStore.config

    suspend fun hasLocalFeishuSyncConfig(): Boolean {
        val config = feishuSyncConfigStore.current()
        // All three fields must be non-blank, so a whitespace-only value counts as unconfigured.
        return config.appId.isNotBlank() && config.appSecret.isNotBlank() && config.driveFolderUrl.isNotBlank()
    }

    suspend fun fetchRemoteFeishuConfig(): Result<Dto.FeishuConfigResponse> = runCatching {
        backendApi.feishuConfig()
    }

    suspend fun fetchAppFeishuConfig(): Result<Dto.AppFeishuConfigResponse> = runCatching {
        backendApi.appFeishuConfig()
    }

    /**
     * The local store is written before any network call, so if the backend update, sync or
     * refresh fails the result is a failure but the local config stays saved; the later steps are
     * skipped.
     */
    suspend fun saveFeishuSyncConfig(config: FeishuSyncConfigStore.FeishuSyncConfig): Result<Dto.AppFeishuConfigResponse> = runCatching {
        feishuSyncConfigStore.update(config)
        val remote = backendApi.updateAppFeishuConfig(
            Dto.UpdateAppFeishuConfigRequest(
                appId = config.appId,
                appSecret = config.appSecret,
                driveFolderUrl = config.driveFolderUrl,
            )
        )
        backendApi.sync()
        refreshDocumentsFromBackend()
        remote
    }

    suspend fun createLocal(title: String, content: String): TeleprompterDocumentEntity {
        val now = System.currentTimeMillis()
        // An empty title becomes a fixed default, but a title of only spaces is kept because
        // ifEmpty checks length alone. createdAt and updatedAt share one timestamp.
        val entity = TeleprompterDocumentEntity(
            id = UUID.randomUUID().toString(),
            title = title.ifEmpty { "未命名稿件" },
            content = content,
            excerpt = makeExcerpt(content),
            createdAt = now,
            updatedAt = now,
        )
        documentDao.insertOrUpdate(entity)
        return entity
    }

    suspend fun updateLocal(
        id: String,
        title: String? = null,
        content: String? = null,
    ): Boolean {
        // Returns false when no row exists. A null title or content keeps the current value.
        // Origin is set to local on every update, even a title-only one, so editing a synced
        // document relabels it. The excerpt is rebuilt only when new content is given.
        val current = documentDao.getById(id) ?: return false
        val nextContent = content ?: current.content
        documentDao.insertOrUpdate(
            current.copy(
                title = title?.ifEmpty { "未命名稿件" } ?: current.title,
                content = nextContent,
                origin = "local",
                excerpt = content?.let { makeExcerpt(it) } ?: current.excerpt,
                updatedAt = System.currentTimeMillis(),
            )
        )
        return true
    }

    suspend fun delete(id: String) {
        documentDao.deleteById(id)
    }

    suspend fun syncFeishuWikiNode(objToken: String, title: String): Dto.SyncResponse =
        backendApi.syncWikiNode(Dto.SyncWikiNodeRequest(objToken = objToken, title = title))

    suspend fun syncFeishuDriveFile(token: String, title: String): Dto.SyncResponse =
        backendApi.syncDriveFile(Dto.SyncDriveFileRequest(token = token, title = title))

    /**
     * The backend sync runs before the refresh. The count is how many documents the backend
     * returned, not how many local rows changed.
     */
    suspend fun syncAllFromBackend(): Result<Pair<Dto.ScriptState, Int>> = runCatching {
        val state = backendApi.sync()
        val count = refreshDocumentsFromBackend()
        state to count
    }

    /**
     * Only local and feishu origins count. The month's year is passed to the parser as context,
     * and the month filter drops titles that parse to another month, so for March a title parsed
     * as April 5 is excluded.
     */
    suspend fun getCalendarMonth(month: YearMonth): Result<Set<LocalDate>> = runCatching {
        documentDao.getAll()
            .asSequence()
            .filter { it.origin == "local" || it.origin == "feishu" }
            .mapNotNull { document -> CalendarTitleDateParser.parse(document.title, month.year) }
            .filter { YearMonth.from(it) == month }
            .toSet()
    }

    /**
     * Matching documents are ordered newest updatedAt first, with ties broken by ascending title;
     * time is always a placeholder because titles carry no time.
     */
    suspend fun getCalendarSchedules(date: LocalDate): Result<List<Dto.CalendarSchedule>> = runCatching {
        documentDao.getAll()
            .asSequence()
            .filter { it.origin == "local" || it.origin == "feishu" }
            .mapNotNull { document ->
                CalendarTitleDateParser.parse(document.title, date.year)
                    ?.takeIf { it == date }
                    ?.let { document }
            }
            .sortedWith(compareByDescending<TeleprompterDocumentEntity> { it.updatedAt }.thenBy { it.title })
            .map { document ->
                Dto.CalendarSchedule(
                    id = "calendar-${document.id}",
                    date = date.toString(),
                    time = "--:--",
                    title = document.title,
                    subtitle = if (document.isFeishu) "飞书文稿" else "本地文稿",
                    documentId = document.id,
                )
            }
            .toList()
    }

    /**
     * Failures propagate to the caller. Documents are upserted one at a time, so an exception
     * partway leaves earlier ones already stored.
     */
    suspend fun refreshDocumentsFromBackend(): Int {
        val response = backendApi.documents()
        response.documents.forEach { upsertSynced(it) }
        return response.documents.size
    }

    suspend fun consumeBackendEvents(
        onRefresh: suspend () -> Unit,
    ): Result<Unit> = runCatching {
        // The blocking read runs on the IO dispatcher until the stream ends. forEach is inline,
        // which lets the suspending onRefresh be called inside it. Every line starting with "data:
        // " triggers its own refresh, so an event with two data lines refreshes twice.
        withContext(Dispatchers.IO) {
            // Server-sent event stream: every data line triggers a refresh.
            backendApi.events().byteStream().bufferedReader().useLines { lines ->
                lines.forEach { line ->
                    if (line.startsWith("data: ")) {
                        onRefresh()
                    }
                }
            }
        }
    }

    suspend fun deleteRemote(id: String): Result<Unit> = runCatching {
        backendApi.deleteDocument(id)
    }

    /**
     * The backend id is used as both the local id and remoteId, so repeated syncs overwrite the
     * same row.
     */
    private suspend fun upsertSynced(document: Dto.Document) {
        val incoming = TeleprompterDocumentEntity(
            id = document.id,
            title = document.title,
            content = document.content,
            origin = document.origin,
            remoteId = document.id,
            externalId = document.externalId,
            ownerId = document.ownerId,
            ownerName = document.ownerName,
            excerpt = document.excerpt.ifEmpty { makeExcerpt(document.content) },
            createdAt = parseIsoOrNow(document.createdAt),
            updatedAt = parseIsoOrNow(document.updatedAt),
            syncedAt = document.syncedAt?.let(::parseIsoOrNow),
        )
        // Every local row is loaded for each incoming document, so a refresh costs roughly
        // documents times rows.
        documentDao.getAll()
            .filter { existing -> shouldReplaceOnFeishuSync(existing, incoming) }
            .forEach { existing -> documentDao.deleteById(existing.id) }
        documentDao.insertOrUpdate(incoming)
    }

    private fun makeExcerpt(content: String): String {
        // Whitespace runs collapse to one space before truncating to 120 characters; no trim is
        // done, so "\n\n a  b" becomes " a b".
        return content.replace(Regex("\\s+"), " ").take(120)
    }

    private fun parseIsoOrNow(iso: String?): Long {
        // Missing, blank or unparseable timestamps fall back to the current time, so such
        // documents get a new time on every sync.
        if (iso.isNullOrBlank()) return System.currentTimeMillis()
        return try {
            Instant.parse(iso).toEpochMilli()
        } catch (_: Exception) {
            System.currentTimeMillis()
        }
    }

    companion object {
        // A different local document is replaced when it shares the external id,
        // or has the same normalized title and is already linked to a remote source.
        internal fun shouldReplaceOnFeishuSync(
            existing: TeleprompterDocumentEntity,
            incoming: TeleprompterDocumentEntity,
        ): Boolean {
            // The row with the same id is the one being upserted and is never deleted.
            if (existing.id == incoming.id) return false

            val incomingExternalId = incoming.externalId?.trim().orEmpty()
            // Both external ids are trimmed before comparing, and an empty incoming id never
            // matches.
            if (incomingExternalId.isNotEmpty() && existing.externalId?.trim() == incomingExternalId) {
                return true
            }

            val incomingTitle = normalizedSyncTitle(incoming.title)
            val existingTitle = normalizedSyncTitle(existing.title)
            // On a title match, a feishu-origin row is always replaced; any other row is replaced
            // only if it has an externalId or remoteId, so an unlinked local draft with the same
            // title is kept.
            if (incomingTitle.isNotEmpty() && incomingTitle == existingTitle) {
                if (existing.origin == "feishu") return true
                return !(existing.externalId.isNullOrBlank() && existing.remoteId.isNullOrBlank())
            }

            return false
        }

        private fun normalizedSyncTitle(title: String): String {
            // Only whitespace is normalized; the comparison stays case-sensitive.
            return title
                .trim()
                .replace(Regex("\\s+"), " ")
        }
    }
}
