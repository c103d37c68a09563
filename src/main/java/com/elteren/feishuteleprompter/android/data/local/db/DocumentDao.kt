/*
 * Room queries over the documents table: flows that observe the list or one row, suspend reads, a
 * text search, and writes keyed on id.
 */
package com.elteren.feishuteleprompter.android.data.local.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DocumentDao {
    /**
     * Re-emits whenever the documents table changes, with the most recently updated first.
     */
    @Query("SELECT * FROM documents ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<TeleprompterDocumentEntity>>

    /**
     * Emits null while no row has this id.
     */
    @Query("SELECT * FROM documents WHERE id = :id LIMIT 1")
    fun observeById(id: String): Flow<TeleprompterDocumentEntity?>

    @Query("SELECT * FROM documents ORDER BY updatedAt DESC")
    suspend fun getAll(): List<TeleprompterDocumentEntity>

    @Query("SELECT * FROM documents WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): TeleprompterDocumentEntity?

    @Query(
        "SELECT * FROM documents " +
            "WHERE title LIKE '%' || :query || '%' " +
            "OR excerpt LIKE '%' || :query || '%' " +
            "OR content LIKE '%' || :query || '%' " +
            "ORDER BY updatedAt DESC",
    )
    /**
     * Matches substrings in title, excerpt or content. An empty query becomes '%%' and returns
     * every row, and any % or _ in the query acts as a wildcard.
     */
    suspend fun search(query: String): List<TeleprompterDocumentEntity>

    @Query("SELECT * FROM documents WHERE origin = 'feishu' ORDER BY updatedAt DESC")
    suspend fun getFeishuDocuments(): List<TeleprompterDocumentEntity>

    /**
     * On an id clash, REPLACE removes the old row and inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(document: TeleprompterDocumentEntity)

    @Update
    suspend fun update(document: TeleprompterDocumentEntity)

    /**
     * Deleting an id that is absent changes nothing.
     */
    @Query("DELETE FROM documents WHERE id = :id")
    suspend fun deleteById(id: String)

    @Delete
    suspend fun delete(document: TeleprompterDocumentEntity)
}
