/*
 * Persists the sync settings for a Feishu-backed teleprompter in a Preferences DataStore and
 * exposes them as a typed config object. Reads go through the config flow, which maps stored
 * preferences to FeishuSyncConfig and fills defaults for missing keys. update writes every field
 * in one edit, and current takes a one-off snapshot of the flow. Both the reading and the writing
 * path run URLs through normalizeBackendUrl, so callers always see a non-blank URL ending in a
 * slash.
 */
package com.elteren.feishuteleprompter.android.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate yields one DataStore per file name for the process, so every instance of this store
 * shares the same backing file.
 */
private val Context.feishuSyncConfigDataStore: DataStore<Preferences> by preferencesDataStore(name = "feishu_sync_config")

@Singleton
class FeishuSyncConfigStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val dataStore: DataStore<Preferences> = context.feishuSyncConfigDataStore

    // The defaults here match the fallbacks used in config, so a fresh install and a
    // default-constructed object agree; pollMs is in milliseconds.
    data class FeishuSyncConfig(
        val backendBaseURL: String = DEFAULT_BACKEND_BASE_URL,
        val feishuBaseURL: String = DEFAULT_FEISHU_BASE_URL,
        val appId: String = "",
        val appSecret: String = "",
        val docToken: String = "",
        val docUrl: String = "",
        val driveFolderToken: String = "",
        val driveFolderUrl: String = "",
        val verificationToken: String = "",
        val pollMs: Int = 10_000
    )

    // These strings are the keys stored on disk, so renaming one orphans values that were already
    // saved.
    object Keys {
        val BACKEND_BASE_URL = stringPreferencesKey("backend_base_url")
        val FEISHU_BASE_URL = stringPreferencesKey("feishu_base_url")
        val APP_ID = stringPreferencesKey("app_id")
        val APP_SECRET = stringPreferencesKey("app_secret")
        val DOC_TOKEN = stringPreferencesKey("doc_token")
        val DOC_URL = stringPreferencesKey("doc_url")
        val DRIVE_FOLDER_TOKEN = stringPreferencesKey("drive_folder_token")
        val DRIVE_FOLDER_URL = stringPreferencesKey("drive_folder_url")
        val VERIFICATION_TOKEN = stringPreferencesKey("verification_token")
        val POLL_MS = intPreferencesKey("poll_ms")
    }

    // Each DataStore change emits a new object; absent string keys become empty and an absent poll
    // interval becomes 10_000.
    val config: Flow<FeishuSyncConfig> = dataStore.data.map { prefs ->
        FeishuSyncConfig(
            backendBaseURL = normalizeBackendUrl(prefs[Keys.BACKEND_BASE_URL]),
            feishuBaseURL = normalizeBackendUrl(prefs[Keys.FEISHU_BASE_URL], DEFAULT_FEISHU_BASE_URL),
            appId = prefs[Keys.APP_ID] ?: "",
            appSecret = prefs[Keys.APP_SECRET] ?: "",
            docToken = prefs[Keys.DOC_TOKEN] ?: "",
            docUrl = prefs[Keys.DOC_URL] ?: "",
            driveFolderToken = prefs[Keys.DRIVE_FOLDER_TOKEN] ?: "",
            driveFolderUrl = prefs[Keys.DRIVE_FOLDER_URL] ?: "",
            verificationToken = prefs[Keys.VERIFICATION_TOKEN] ?: "",
            pollMs = prefs[Keys.POLL_MS] ?: 10_000
        )
    }

    suspend fun update(next: FeishuSyncConfig) {
        // The edit is a single transaction that overwrites every key, so to change one field, copy
        // the result of current and pass the copy.
        dataStore.edit { prefs ->
            prefs[Keys.BACKEND_BASE_URL] = normalizeBackendUrl(next.backendBaseURL)
            prefs[Keys.FEISHU_BASE_URL] = normalizeBackendUrl(next.feishuBaseURL, DEFAULT_FEISHU_BASE_URL)
            prefs[Keys.APP_ID] = next.appId
            prefs[Keys.APP_SECRET] = next.appSecret
            prefs[Keys.DOC_TOKEN] = next.docToken
            prefs[Keys.DOC_URL] = next.docUrl
            prefs[Keys.DRIVE_FOLDER_TOKEN] = next.driveFolderToken
            prefs[Keys.DRIVE_FOLDER_URL] = next.driveFolderUrl
            prefs[Keys.VERIFICATION_TOKEN] = next.verificationToken
            // A negative interval is stored as 0, for example -5 becomes 0.
            prefs[Keys.POLL_MS] = next.pollMs.coerceAtLeast(0)
        }
    }

    // Suspends until the first value has been read from disk.
    suspend fun current(): FeishuSyncConfig = config.first()

    companion object {
        // 默认云端地址。未配置时自动使用，无需手动输入。
        const val DEFAULT_BACKEND_BASE_URL = "https://teleprompter.api.example/"
        const val DEFAULT_FEISHU_BASE_URL = "https://open.feishu.cn/"

        // For example, " abc " trims to "abc" and is returned as "abc/"; null, empty or
        // whitespace-only input returns the fallback unchanged.
        fun normalizeBackendUrl(value: String?, fallback: String = DEFAULT_BACKEND_BASE_URL): String {
            val trimmed = value?.trim().orEmpty()
            if (trimmed.isBlank()) return fallback
            return if (trimmed.endsWith("/")) trimmed else "$trimmed/"
        }
    }
}
