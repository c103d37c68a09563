package com.elteren.feishuteleprompter.android.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The file name "prompter_settings" sets where these preferences are stored on disk, so renaming
 * it leaves the saved settings behind.
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "prompter_settings")
