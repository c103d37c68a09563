/*
 * Room access to the recording_assets table: a newest-first listing as a flow or a one-shot read,
 * lookup by id, an insert that replaces any row with the same id, and delete by the entity's id.
 */
package com.elteren.feishuteleprompter.android.data.local.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elteren.feishuteleprompter.android.data.local.entity.RecordingAssetEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RecordingAssetDao {
    @Query("SELECT * FROM recording_assets ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<RecordingAssetEntity>>

    @Query("SELECT * FROM recording_assets ORDER BY createdAt DESC")
    suspend fun getAll(): List<RecordingAssetEntity>

    @Query("SELECT * FROM recording_assets WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): RecordingAssetEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(asset: RecordingAssetEntity)

    /**
     * Matches on the primary key id only; the other fields of the passed entity are ignored.
     */
    @Delete
    suspend fun delete(asset: RecordingAssetEntity)
}
