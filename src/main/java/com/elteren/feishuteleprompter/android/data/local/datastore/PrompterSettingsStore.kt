/*
 * Persists the prompter's user settings in a Preferences DataStore and exposes them as one typed
 * PrompterSettings value. Reads go through the settings flow, which maps the raw preferences to
 * the data class and fills each absent key with a default. Writes go through update, which takes
 * the latest snapshot, applies a caller transform and stores every field back under its key. Keys,
 * the data class defaults, the read mapping and the write block all list the same 23 fields, so
 * they must be edited together.
 */
package com.elteren.feishuteleprompter.android.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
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
 * Declared at top level so every Context reaches the same DataStore behind the file named
 * prompter_settings, rather than creating a second instance for that file.
 */
val Context.settingsDataStore by preferencesDataStore(name = "prompter_settings")

@Singleton
class PrompterSettingsStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // Taken from the application context, so the store is not tied to any activity's lifetime; the
    // class is a Hilt singleton, so everything injected shares this one handle.
    private val dataStore: DataStore<Preferences> = context.settingsDataStore

    // The strings are the names saved on disk. Renaming one leaves the old value unread and the
    // flow falls back to the default, so keep the names stable even when a Kotlin property is
    // renamed.
    object Keys {
        val BACKEND_BASE_URL = stringPreferencesKey("backend_base_url")
        val SPEED = doublePreferencesKey("speed")
        val FONT_SIZE = doublePreferencesKey("font_size")
        val LINE_HEIGHT = doublePreferencesKey("line_height")
        val ALIGN = stringPreferencesKey("align")
        val SHOW_PRONUNCIATION = booleanPreferencesKey("show_english_pronunciation")
        val HIDE_ANNOTATIONS = booleanPreferencesKey("hide_annotations")
        val MIRRORED = booleanPreferencesKey("mirrored")
        val DIM_CHROME = booleanPreferencesKey("dim_chrome")
        val EYE_GUIDE_ENABLED = booleanPreferencesKey("eye_guide_enabled")
        val EYE_GUIDE_Y = doublePreferencesKey("eye_guide_y")
        val TEXT_COLOR_KEY = stringPreferencesKey("text_color_key")
        val BACKGROUND_COLOR_KEY = stringPreferencesKey("background_color_key")
        val COUNTDOWN_SECONDS = intPreferencesKey("countdown_seconds")
        val LOOP_ENABLED = booleanPreferencesKey("loop_enabled")
        val PANEL_ROTATION_DEGREES = intPreferencesKey("panel_rotation_degrees")
        val CAMERA_QUALITY_PRESET = stringPreferencesKey("camera_quality_preset")
        val CAMERA_VIDEO_STABILIZATION_ENABLED = booleanPreferencesKey("camera_video_stabilization_enabled")
        val FLOATING_X = intPreferencesKey("floating_x")
        val FLOATING_Y = intPreferencesKey("floating_y")
        val FLOATING_WIDTH = intPreferencesKey("floating_width")
        val FLOATING_HEIGHT = intPreferencesKey("floating_height")
        val FLOATING_ASPECT_RATIO = stringPreferencesKey("floating_aspect_ratio")
    }

    // These defaults repeat the fallbacks in settings. If the two disagree, a fresh install reads
    // the flow's values, while code that builds PrompterSettings() directly sees these.
    data class PrompterSettings(
        val backendBaseURL: String = "https://teleprompter.api.example/",
        val speed: Double = 180.0,
        val fontSize: Double = 26.0,
        val lineHeight: Double = 1.22,
        val align: String = "center",
        val showPronunciation: Boolean = true,
        val hideAnnotations: Boolean = true,
        val mirrored: Boolean = false,
        val dimChrome: Boolean = false,
        val eyeGuideEnabled: Boolean = true,
        val eyeGuideY: Double = 34.0,
        val textColorKey: String = "white",
        val backgroundColorKey: String = "black",
        val countdownSeconds: Int = 3,
        val loopEnabled: Boolean = false,
        val panelRotationDegrees: Int = 0,
        val cameraQualityPreset: String = "1080p30",
        val cameraVideoStabilizationEnabled: Boolean = false,
        val floatingX: Int = 24,
        val floatingY: Int = 160,
        val floatingWidth: Int = 480,
        val floatingHeight: Int = 640,
        val floatingAspectRatio: String = "3:4"
    )

    // Emits a fresh PrompterSettings each time the stored preferences change. Every missing key
    // yields its literal fallback, so on a fresh install with nothing stored the first value has
    // speed 180.0, fontSize 26.0 and countdownSeconds 3.
    val settings: Flow<PrompterSettings> = dataStore.data.map { prefs ->
        PrompterSettings(
            backendBaseURL = prefs[Keys.BACKEND_BASE_URL] ?: "https://teleprompter.api.example/",
            speed = prefs[Keys.SPEED] ?: 180.0,
            fontSize = prefs[Keys.FONT_SIZE] ?: 26.0,
            lineHeight = prefs[Keys.LINE_HEIGHT] ?: 1.22,
            align = prefs[Keys.ALIGN] ?: "center",
            showPronunciation = prefs[Keys.SHOW_PRONUNCIATION] ?: true,
            hideAnnotations = prefs[Keys.HIDE_ANNOTATIONS] ?: true,
            mirrored = prefs[Keys.MIRRORED] ?: false,
            dimChrome = prefs[Keys.DIM_CHROME] ?: false,
            eyeGuideEnabled = prefs[Keys.EYE_GUIDE_ENABLED] ?: true,
            eyeGuideY = prefs[Keys.EYE_GUIDE_Y] ?: 34.0,
            textColorKey = prefs[Keys.TEXT_COLOR_KEY] ?: "white",
            backgroundColorKey = prefs[Keys.BACKGROUND_COLOR_KEY] ?: "black",
            countdownSeconds = prefs[Keys.COUNTDOWN_SECONDS] ?: 3,
            loopEnabled = prefs[Keys.LOOP_ENABLED] ?: false,
            panelRotationDegrees = prefs[Keys.PANEL_ROTATION_DEGREES] ?: 0,
            cameraQualityPreset = prefs[Keys.CAMERA_QUALITY_PRESET] ?: "1080p30",
            cameraVideoStabilizationEnabled = prefs[Keys.CAMERA_VIDEO_STABILIZATION_ENABLED] ?: false,
            floatingX = prefs[Keys.FLOATING_X] ?: 24,
            floatingY = prefs[Keys.FLOATING_Y] ?: 160,
            floatingWidth = prefs[Keys.FLOATING_WIDTH] ?: 480,
            floatingHeight = prefs[Keys.FLOATING_HEIGHT] ?: 640,
            floatingAspectRatio = prefs[Keys.FLOATING_ASPECT_RATIO] ?: "3:4"
        )
    }

    // Applies the transform to the current settings and writes every field back.
    suspend fun update(transform: suspend (PrompterSettings) -> PrompterSettings) {
        // first takes one snapshot with the defaults already filled in, so the first update
        // persists every default too. For example, update { it.copy(speed = 200.0) } on a fresh
        // install writes speed 200.0 and also fontSize 26.0. After that, changing a default in
        // code no longer affects that install.
        val current = settings.first()
        // The transform may suspend and sees only the snapshot read above; its result is written
        // back whole.
        val next = transform(current)
        // edit commits all the assignments below as one write, so observers of settings never see
        // a half-applied update.
        dataStore.edit { prefs ->
            prefs[Keys.BACKEND_BASE_URL] = next.backendBaseURL
            prefs[Keys.SPEED] = next.speed
            prefs[Keys.FONT_SIZE] = next.fontSize
            prefs[Keys.LINE_HEIGHT] = next.lineHeight
            prefs[Keys.ALIGN] = next.align
            prefs[Keys.SHOW_PRONUNCIATION] = next.showPronunciation
            prefs[Keys.HIDE_ANNOTATIONS] = next.hideAnnotations
            prefs[Keys.MIRRORED] = next.mirrored
            prefs[Keys.DIM_CHROME] = next.dimChrome
            prefs[Keys.EYE_GUIDE_ENABLED] = next.eyeGuideEnabled
            prefs[Keys.EYE_GUIDE_Y] = next.eyeGuideY
            prefs[Keys.TEXT_COLOR_KEY] = next.textColorKey
            prefs[Keys.BACKGROUND_COLOR_KEY] = next.backgroundColorKey
            prefs[Keys.COUNTDOWN_SECONDS] = next.countdownSeconds
            prefs[Keys.LOOP_ENABLED] = next.loopEnabled
            prefs[Keys.PANEL_ROTATION_DEGREES] = next.panelRotationDegrees
            prefs[Keys.CAMERA_QUALITY_PRESET] = next.cameraQualityPreset
            prefs[Keys.CAMERA_VIDEO_STABILIZATION_ENABLED] = next.cameraVideoStabilizationEnabled
            prefs[Keys.FLOATING_X] = next.floatingX
            prefs[Keys.FLOATING_Y] = next.floatingY
            prefs[Keys.FLOATING_WIDTH] = next.floatingWidth
            prefs[Keys.FLOATING_HEIGHT] = next.floatingHeight
            // A field added to PrompterSettings needs its own assignment in this block, or update
            // never saves it and the flow keeps returning its fallback.
            prefs[Keys.FLOATING_ASPECT_RATIO] = next.floatingAspectRatio
        }
    }
}
