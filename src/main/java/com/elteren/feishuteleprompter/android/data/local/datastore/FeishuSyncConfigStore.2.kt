package com.elteren.feishuteleprompter.android.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The file name "feishu_sync_config" sets where these preferences are stored on disk, so renaming
 * it leaves the saved values behind.
 */
private val Context.feishuSyncConfigDataStore: DataStore<Preferences> by preferencesDataStore(name = "feishu_sync_config")
