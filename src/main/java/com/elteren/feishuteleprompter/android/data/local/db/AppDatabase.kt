/*
 * Defines the Room database holding the documents and recording asset tables at schema version 1.
 * It gives one DAO per table and registers RoomConverters for column types; no schema file is
 * exported.
 */
package com.elteren.feishuteleprompter.android.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.elteren.feishuteleprompter.android.data.local.entity.RecordingAssetEntity
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity

@Database(
    entities = [
        TeleprompterDocumentEntity::class,
        RecordingAssetEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
@TypeConverters(RoomConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun documentDao(): DocumentDao
    abstract fun recordingAssetDao(): RecordingAssetDao
}
