package com.elteren.feishuteleprompter.android.`data`.local.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.elteren.feishuteleprompter.android.`data`.local.entity.TeleprompterDocumentEntity
import javax.`annotation`.processing.Generated
import kotlin.Double
import kotlin.Int
import kotlin.Long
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
public class DocumentDao_Impl(
  __db: RoomDatabase,
) : DocumentDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTeleprompterDocumentEntity:
      EntityInsertAdapter<TeleprompterDocumentEntity>

  private val __deleteAdapterOfTeleprompterDocumentEntity:
      EntityDeleteOrUpdateAdapter<TeleprompterDocumentEntity>

  private val __updateAdapterOfTeleprompterDocumentEntity:
      EntityDeleteOrUpdateAdapter<TeleprompterDocumentEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTeleprompterDocumentEntity = object :
        EntityInsertAdapter<TeleprompterDocumentEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `documents` (`id`,`title`,`content`,`sortOrder`,`origin`,`remoteId`,`externalId`,`ownerId`,`ownerName`,`excerpt`,`createdAt`,`updatedAt`,`syncedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TeleprompterDocumentEntity) {
        bindDocument(statement, entity)
      }
    }
    this.__deleteAdapterOfTeleprompterDocumentEntity = object :
        EntityDeleteOrUpdateAdapter<TeleprompterDocumentEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `documents` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TeleprompterDocumentEntity) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfTeleprompterDocumentEntity = object :
        EntityDeleteOrUpdateAdapter<TeleprompterDocumentEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `documents` SET `id` = ?,`title` = ?,`content` = ?,`sortOrder` = ?,`origin` = ?,`remoteId` = ?,`externalId` = ?,`ownerId` = ?,`ownerName` = ?,`excerpt` = ?,`createdAt` = ?,`updatedAt` = ?,`syncedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TeleprompterDocumentEntity) {
        bindDocument(statement, entity)
        statement.bindText(14, entity.id)
      }
    }
  }

  private fun bindDocument(statement: SQLiteStatement, entity: TeleprompterDocumentEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.content)
    val _tmpSortOrder: Double? = entity.sortOrder
    if (_tmpSortOrder == null) {
      statement.bindNull(4)
    } else {
      statement.bindDouble(4, _tmpSortOrder)
    }
    statement.bindText(5, entity.origin)
    bindNullableText(statement, 6, entity.remoteId)
    bindNullableText(statement, 7, entity.externalId)
    bindNullableText(statement, 8, entity.ownerId)
    bindNullableText(statement, 9, entity.ownerName)
    statement.bindText(10, entity.excerpt)
    statement.bindLong(11, entity.createdAt)
    statement.bindLong(12, entity.updatedAt)
    val _tmpSyncedAt: Long? = entity.syncedAt
    if (_tmpSyncedAt == null) {
      statement.bindNull(13)
    } else {
      statement.bindLong(13, _tmpSyncedAt)
    }
  }

  private fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindText(index, value)
    }
  }

  public override suspend fun insertOrUpdate(document: TeleprompterDocumentEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTeleprompterDocumentEntity.insert(_connection, document)
  }

  public override suspend fun update(document: TeleprompterDocumentEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTeleprompterDocumentEntity.handle(_connection, document)
  }

  public override suspend fun delete(document: TeleprompterDocumentEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTeleprompterDocumentEntity.handle(_connection, document)
  }

  public override fun observeAll(): Flow<List<TeleprompterDocumentEntity>> {
    val _sql: String = "SELECT * FROM documents ORDER BY updatedAt DESC"
    return createFlow(__db, false, arrayOf("documents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readDocuments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeById(id: String): Flow<TeleprompterDocumentEntity?> {
    val _sql: String = "SELECT * FROM documents WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("documents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        readDocuments(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<TeleprompterDocumentEntity> {
    val _sql: String = "SELECT * FROM documents ORDER BY updatedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readDocuments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): TeleprompterDocumentEntity? {
    val _sql: String = "SELECT * FROM documents WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        readDocuments(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun search(query: String): List<TeleprompterDocumentEntity> {
    val _sql: String =
        "SELECT * FROM documents WHERE title LIKE '%' || ? || '%' OR excerpt LIKE '%' || ? || '%' OR content LIKE '%' || ? || '%' ORDER BY updatedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        readDocuments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getFeishuDocuments(): List<TeleprompterDocumentEntity> {
    val _sql: String = "SELECT * FROM documents WHERE origin = 'feishu' ORDER BY updatedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readDocuments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM documents WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readDocuments(_stmt: SQLiteStatement): List<TeleprompterDocumentEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
    val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
    val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
    val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
    val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
    val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
    val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
    val _columnIndexOfExcerpt: Int = getColumnIndexOrThrow(_stmt, "excerpt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "syncedAt")
    val _result: MutableList<TeleprompterDocumentEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: TeleprompterDocumentEntity
      val _tmpSortOrder: Double?
      if (_stmt.isNull(_columnIndexOfSortOrder)) {
        _tmpSortOrder = null
      } else {
        _tmpSortOrder = _stmt.getDouble(_columnIndexOfSortOrder)
      }
      val _tmpSyncedAt: Long?
      if (_stmt.isNull(_columnIndexOfSyncedAt)) {
        _tmpSyncedAt = null
      } else {
        _tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
      }
      _item = TeleprompterDocumentEntity(
        id = _stmt.getText(_columnIndexOfId),
        title = _stmt.getText(_columnIndexOfTitle),
        content = _stmt.getText(_columnIndexOfContent),
        sortOrder = _tmpSortOrder,
        origin = _stmt.getText(_columnIndexOfOrigin),
        remoteId = nullableText(_stmt, _columnIndexOfRemoteId),
        externalId = nullableText(_stmt, _columnIndexOfExternalId),
        ownerId = nullableText(_stmt, _columnIndexOfOwnerId),
        ownerName = nullableText(_stmt, _columnIndexOfOwnerName),
        excerpt = _stmt.getText(_columnIndexOfExcerpt),
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
        syncedAt = _tmpSyncedAt,
      )
      _result.add(_item)
    }
    return _result
  }

  private fun nullableText(_stmt: SQLiteStatement, index: Int): String? =
      if (_stmt.isNull(index)) null else _stmt.getText(index)

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
