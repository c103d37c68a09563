package com.elteren.feishuteleprompter.android.`data`.local.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.elteren.feishuteleprompter.android.`data`.local.entity.RecordingAssetEntity
import javax.`annotation`.processing.Generated
import kotlin.Int
import kotlin.String
import kotlin.Suppress
import kotlin.Unit
import kotlin.collections.List
import kotlin.collections.MutableList
import kotlin.collections.mutableListOf
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RecordingAssetDao_Impl(
  __db: RoomDatabase,
) : RecordingAssetDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfRecordingAssetEntity: EntityInsertAdapter<RecordingAssetEntity>

  private val __deleteAdapterOfRecordingAssetEntity:
      EntityDeleteOrUpdateAdapter<RecordingAssetEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfRecordingAssetEntity = object :
        EntityInsertAdapter<RecordingAssetEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `recording_assets` (`id`,`title`,`fileName`,`fileUri`,`createdAt`,`durationMs`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RecordingAssetEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.fileName)
        statement.bindText(4, entity.fileUri)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.durationMs)
      }
    }
    this.__deleteAdapterOfRecordingAssetEntity = object :
        EntityDeleteOrUpdateAdapter<RecordingAssetEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `recording_assets` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RecordingAssetEntity) {
        statement.bindText(1, entity.id)
      }
    }
  }

  public override suspend fun insertOrUpdate(asset: RecordingAssetEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecordingAssetEntity.insert(_connection, asset)
  }

  public override suspend fun delete(asset: RecordingAssetEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfRecordingAssetEntity.handle(_connection, asset)
  }

  public override fun observeAll(): Flow<List<RecordingAssetEntity>> {
    val _sql: String = "SELECT * FROM recording_assets ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("recording_assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readAssets(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<RecordingAssetEntity> {
    val _sql: String = "SELECT * FROM recording_assets ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readAssets(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): RecordingAssetEntity? {
    val _sql: String = "SELECT * FROM recording_assets WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        readAssets(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readAssets(_stmt: SQLiteStatement): List<RecordingAssetEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
    val _columnIndexOfFileUri: Int = getColumnIndexOrThrow(_stmt, "fileUri")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
    val _result: MutableList<RecordingAssetEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: RecordingAssetEntity = RecordingAssetEntity(
        id = _stmt.getText(_columnIndexOfId),
        title = _stmt.getText(_columnIndexOfTitle),
        fileName = _stmt.getText(_columnIndexOfFileName),
        fileUri = _stmt.getText(_columnIndexOfFileUri),
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        durationMs = _stmt.getLong(_columnIndexOfDurationMs),
      )
      _result.add(_item)
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
