/*
 * Room row for one recording: title, stored file name and URI, creation time, and duration
 * defaulting to zero.
 */
package com.elteren.feishuteleprompter.android.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recording_assets")
data class RecordingAssetEntity(
    @PrimaryKey val id: String,
    val title: String,
    val fileName: String,
    val fileUri: String,
    val createdAt: Long,
    val durationMs: Long = 0L,
)
