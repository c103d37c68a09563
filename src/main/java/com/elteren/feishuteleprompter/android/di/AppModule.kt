/*
 * Builds the app-wide singletons Hilt injects: the Room database and its DAOs, the settings store,
 * the speech engine binding and the BackendApi client. The API client decodes JSON with one shared
 * lenient Json setup. On every request it reads the stored backend URL and, if one is set,
 * redirects the call there. The Retrofit base URL applies only when no stored URL is set or it
 * does not parse.
 */
package com.elteren.feishuteleprompter.android.di

import android.content.Context
import androidx.room.Room
import com.elteren.feishuteleprompter.android.asr.SherpaNcnnSpeechRecognitionEngine
import com.elteren.feishuteleprompter.android.asr.SpeechRecognitionEngine
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore
import com.elteren.feishuteleprompter.android.data.local.db.AppDatabase
import com.elteren.feishuteleprompter.android.data.local.db.DocumentDao
import com.elteren.feishuteleprompter.android.data.local.db.RecordingAssetDao
import com.elteren.feishuteleprompter.android.data.remote.BackendApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Unknown response keys are skipped. Null properties are left out when encoding, and absent
     * nullable fields decode as null. A null for a non-null field that has a default, or an
     * unknown enum value, falls back to that default.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }

    /**
     * When the schema version changes without a migration, Room drops and recreates the tables, so
     * local data is lost rather than the app crashing.
     */
    @Provides @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "teleprompter.db")
            .fallbackToDestructiveMigration()
            .build()

    @Provides @Singleton
    fun provideDocumentDao(db: AppDatabase): DocumentDao = db.documentDao()

    @Provides @Singleton
    fun provideRecordingAssetDao(db: AppDatabase): RecordingAssetDao = db.recordingAssetDao()

    @Provides @Singleton
    fun provideSettingsStore(@ApplicationContext context: Context): PrompterSettingsStore = PrompterSettingsStore(context)

    /**
     * Binds the interface to the Sherpa NCNN engine, so callers depend only on
     * SpeechRecognitionEngine.
     */
    @Provides @Singleton
    fun provideSpeechRecognitionEngine(sherpaNcnnSpeechRecognitionEngine: SherpaNcnnSpeechRecognitionEngine): SpeechRecognitionEngine =
        sherpaNcnnSpeechRecognitionEngine

    @Provides @Singleton
    fun provideBackendApi(
        feishuSyncConfigStore: FeishuSyncConfigStore,
    ): BackendApi {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val client = OkHttpClient.Builder()
            // Redirect each request to the configured backend's scheme, host and port when one is set.
            .addInterceptor { chain ->
                val request = chain.request()
                // The config is read on each request, so a changed backend URL takes effect on the
                // next call without rebuilding the client. runBlocking blocks the OkHttp call
                // thread until the store returns.
                val backendBaseURL = runBlocking { feishuSyncConfigStore.current().backendBaseURL }
                // Only values starting with "http" count, which covers both http and https. A
                // blank value or one that fails to parse yields null, and the request goes out
                // unchanged.
                val overrideUrl = backendBaseURL.takeIf { it.startsWith("http") }?.let {
                    FeishuSyncConfigStore.normalizeBackendUrl(it).toHttpUrlOrNull()
                }
                val requestWithOverride = if (overrideUrl == null) {
                    request
                } else {
                    // Only the scheme, host and port are replaced, so the path and query survive.
                    // For example, GET api.backend.example/api/health with a stored http URL on
                    // port 8080 goes to that host's /api/health on port 8080 over http. Any path
                    // in the stored URL is dropped.
                    request.newBuilder()
                        .url(
                            request.url.newBuilder()
                                .scheme(overrideUrl.scheme)
                                .host(overrideUrl.host)
                                .port(overrideUrl.port)
                                .build(),
                        )
                        .build()
                }
                chain.proceed(requestWithOverride)
            }
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        // This base URL is the default target, and the rewrite interceptor added first means the
        // logging interceptor records the final URL.
        return Retrofit.Builder()
            .baseUrl("https://api.backend.example/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(BackendApi::class.java)
    }
}
