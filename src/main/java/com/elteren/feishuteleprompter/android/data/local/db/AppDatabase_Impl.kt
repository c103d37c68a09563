package com.elteren.feishuteleprompter.android.data.local.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _documentDao: Lazy<DocumentDao> = lazy {
    DocumentDao_Impl(this)
  }

  private val _recordingAssetDao: Lazy<RecordingAssetDao> = lazy {
    RecordingAssetDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "f58a5d08ef2da5e3efccec7e5503eaaa", "dea2e67b8f870f45d3b49287a90af8a5") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `documents` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `sortOrder` REAL, `origin` TEXT NOT NULL, `remoteId` TEXT, `externalId` TEXT, `ownerId` TEXT, `ownerName` TEXT, `excerpt` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_documents_id` ON `documents` (`id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recording_assets` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileUri` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_recording_assets_id` ON `recording_assets` (`id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f58a5d08ef2da5e3efccec7e5503eaaa')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `documents`")
        connection.execSQL("DROP TABLE IF EXISTS `recording_assets`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsDocuments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDocuments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsDocuments.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsDocuments.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsDocuments.put("sortOrder", TableInfo.Column("sortOrder", "REAL", false, 0, null, 1))
        _columnsDocuments.put("origin", TableInfo.Column("origin", "TEXT", true, 0, null, 1))
        _columnsDocuments.put("remoteId", TableInfo.Column("remoteId", "TEXT", false, 0, null, 1))
        _columnsDocuments.put("externalId", TableInfo.Column("externalId", "TEXT", false, 0, null, 1))
        _columnsDocuments.put("ownerId", TableInfo.Column("ownerId", "TEXT", false, 0, null, 1))
        _columnsDocuments.put("ownerName", TableInfo.Column("ownerName", "TEXT", false, 0, null, 1))
        _columnsDocuments.put("excerpt", TableInfo.Column("excerpt", "TEXT", true, 0, null, 1))
        _columnsDocuments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsDocuments.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsDocuments.put("syncedAt", TableInfo.Column("syncedAt", "INTEGER", false, 0, null, 1))
        val _foreignKeysDocuments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDocuments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDocuments.add(TableInfo.Index("index_documents_id", true, listOf("id"),
            listOf("ASC")))
        val _infoDocuments: TableInfo = TableInfo("documents", _columnsDocuments,
            _foreignKeysDocuments, _indicesDocuments)
        val _existingDocuments: TableInfo = read(connection, "documents")
        if (!_infoDocuments.equals(_existingDocuments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |documents(com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity).
              | Expected:
              |""".trimMargin() + _infoDocuments + """
              |
              | Found:
              |""".trimMargin() + _existingDocuments)
        }
        val _columnsRecordingAssets: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRecordingAssets.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsRecordingAssets.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsRecordingAssets.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, 1))
        _columnsRecordingAssets.put("fileUri", TableInfo.Column("fileUri", "TEXT", true, 0, null, 1))
        _columnsRecordingAssets.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, 1))
        _columnsRecordingAssets.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysRecordingAssets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecordingAssets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRecordingAssets.add(TableInfo.Index("index_recording_assets_id", true, listOf("id"),
            listOf("ASC")))
        val _infoRecordingAssets: TableInfo = TableInfo("recording_assets", _columnsRecordingAssets,
            _foreignKeysRecordingAssets, _indicesRecordingAssets)
        val _existingRecordingAssets: TableInfo = read(connection, "recording_assets")
        if (!_infoRecordingAssets.equals(_existingRecordingAssets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recording_assets(com.elteren.feishuteleprompter.android.data.local.entity.RecordingAssetEntity).
              | Expected:
              |""".trimMargin() + _infoRecordingAssets + """
              |
              | Found:
              |""".trimMargin() + _existingRecordingAssets)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "documents",
        "recording_assets")
  }

  public override fun clearAllTables() {
    super.performClear(false, "documents", "recording_assets")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(DocumentDao::class, DocumentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecordingAssetDao::class, RecordingAssetDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun documentDao(): DocumentDao = _documentDao.value

  public override fun recordingAssetDao(): RecordingAssetDao = _recordingAssetDao.value
}
