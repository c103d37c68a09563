/*
 * Checks the two DataStore-backed stores: defaults after a clear, how values are normalized on
 * write, and read-back through a fresh store instance. For FeishuSyncConfigStore the test reaches
 * the private dataStore field by reflection to clear it. For PrompterSettingsStore it clears the
 * Context.settingsDataStore extension directly. Reading back through newly built instances shows
 * the data comes from the shared DataStore and not from the instance that wrote it.
 */
package com.elteren.feishuteleprompter.android.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore.Companion.DEFAULT_BACKEND_BASE_URL
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore.Companion.DEFAULT_FEISHU_BASE_URL
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore.FeishuSyncConfig
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore.PrompterSettings
import com.elteren.feishuteleprompter.android.di.AppModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each store's DataStore lives for the whole test JVM (one per file), so each test first clears
 * what earlier tests wrote, to read the never-written defaults.
 */
@RunWith(RobolectricTestRunner::class)
class StoresTest {
    /**
     * The application context owns the DataStores, so every store built from it in this class
     * shares the same files.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun feishuSyncConfigDefaultsNormalizedUrlsAndClampedPoll() = runBlocking {
        // The reflection below depends on the private field being named "dataStore" and being a
        // DataStore<Preferences>.
        val store = FeishuSyncConfigStore(context)
        @Suppress("UNCHECKED_CAST")
        val dataStore = FeishuSyncConfigStore::class.java.getDeclaredField("dataStore")
            .apply { isAccessible = true }.get(store) as DataStore<Preferences>
        // Clearing first makes current() return the default FeishuSyncConfig, whatever an earlier
        // test wrote.
        dataStore.edit { it.clear() }
        assertEquals(FeishuSyncConfig(), store.current())

        val written = FeishuSyncConfig(
            backendBaseURL = "  http://127.0.0.1:9 ", feishuBaseURL = " ", appId = "cli", appSecret = "secret",
            docToken = "dt", docUrl = "du", driveFolderToken = "ft", driveFolderUrl = "fu",
            verificationToken = "vt", pollMs = -5,
        )
        store.update(written)
        assertEquals(
            written.copy(backendBaseURL = "http://127.0.0.1:9/", feishuBaseURL = DEFAULT_FEISHU_BASE_URL, pollMs = 0),
            FeishuSyncConfigStore(context).current(),
        )
        // A null URL gives DEFAULT_BACKEND_BASE_URL. A URL that already ends in "/" comes back
        // unchanged.
        assertEquals(DEFAULT_BACKEND_BASE_URL, FeishuSyncConfigStore.normalizeBackendUrl(null))
        assertEquals("http://h/api/", FeishuSyncConfigStore.normalizeBackendUrl("http://h/api/"))
    }

    @Test
    fun prompterSettingsDefaultsUpdateAndReadBack() = runBlocking {
        // The same preferences file that AppModule's store reads, so clearing it here resets what
        // provideSettingsStore sees.
        context.settingsDataStore.edit { it.clear() }
        val store = AppModule.provideSettingsStore(context)
        assertEquals(PrompterSettings(), store.settings.first())

        val next = PrompterSettings(
            backendBaseURL = "http://127.0.0.1:9/", speed = 210.0, fontSize = 30.0, lineHeight = 1.5, align = "left",
            showPronunciation = false, hideAnnotations = false, mirrored = true, dimChrome = true,
            eyeGuideEnabled = false, eyeGuideY = 50.0, textColorKey = "yellow", backgroundColorKey = "navy",
            countdownSeconds = 5, loopEnabled = true, panelRotationDegrees = 90, cameraQualityPreset = "720p30",
            cameraVideoStabilizationEnabled = true, floatingX = 1, floatingY = 2, floatingWidth = 300,
            floatingHeight = 400, floatingAspectRatio = "16:9",
        )
        // update takes a transform of the current settings. This one ignores its input and
        // replaces the whole value.
        store.update { next }
        assertEquals(next, AppModule.provideSettingsStore(context).settings.first())
        // The transform receives the stored value, so the speed becomes 210.0 + 10 = 220.0.
        store.update { it.copy(speed = it.speed + 10) }
        assertEquals(next.copy(speed = 220.0), store.settings.first())
    }
}
