/*
 * Concrete database for the single `file_chunk` table, whose rows are keyed by file path.
 * createOpenHelper builds a schema-version-1 open helper whose delegate creates, drops and checks
 * that table. The first hash string is written into room_master_table, so a stored file can later
 * be matched against this schema. createInvalidationTracker limits change tracking to
 * `file_chunk`. getFileChunkDao lazily builds one FileChunkDao_Impl bound to this database and
 * returns that same instance on every call.
 */
package com.weibo.planet.composer.send.upload.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class FileChunkDataBase_Impl extends FileChunkDataBase {
  /**
   * Volatile so that threads taking the unlocked fast path in getFileChunkDao only ever see a
   * fully constructed DAO or null.
   */
  private volatile FileChunkDao _fileChunkDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument 1 is the schema version. The two strings passed after the delegate
    // are identity hashes; the first is the same value that createAllTables stores in
    // room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // filePath is the PRIMARY KEY, so the table holds at most one row per file path. Every
        // INTEGER column is NOT NULL, while every other TEXT column accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_chunk` (`uid` TEXT, `filePath` TEXT NOT NULL, `fileMd5` TEXT, `displayName` TEXT, `fileType` TEXT, `fileToken` TEXT, `chunkSize` INTEGER NOT NULL, `chunkTotalCount` INTEGER NOT NULL, `currentChunkIndex` INTEGER NOT NULL, `uploadHost` TEXT, `checkHost` TEXT, `mergeHost` TEXT, `byPass` TEXT, `urlTag` TEXT, `concurrentCount` INTEGER NOT NULL, `idc` TEXT, `storedOffset` INTEGER NOT NULL, PRIMARY KEY(`filePath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 combined with INSERT OR REPLACE keeps a single identity row, overwriting
        // any earlier hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"86625b0259a5582b1116c9d026559db1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `file_chunk`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The callback list is null-checked because it may be absent, and in that case no callback
        // runs.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker is initialised on it before the
        // registered callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of `file_chunk`, where Column takes (name, type, notNull,
        // primary-key position). filePath is at position 1 and every other column is at 0, with no
        // foreign keys or indices. This shape is compared against what TableInfo.read finds in the
        // real database.
        final HashMap<String, TableInfo.Column> _columnsFileChunk = new HashMap<String, TableInfo.Column>(17);
        _columnsFileChunk.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsFileChunk.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 1));
        _columnsFileChunk.put("fileMd5", new TableInfo.Column("fileMd5", "TEXT", false, 0));
        _columnsFileChunk.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0));
        _columnsFileChunk.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0));
        _columnsFileChunk.put("fileToken", new TableInfo.Column("fileToken", "TEXT", false, 0));
        _columnsFileChunk.put("chunkSize", new TableInfo.Column("chunkSize", "INTEGER", true, 0));
        _columnsFileChunk.put("chunkTotalCount", new TableInfo.Column("chunkTotalCount", "INTEGER", true, 0));
        _columnsFileChunk.put("currentChunkIndex", new TableInfo.Column("currentChunkIndex", "INTEGER", true, 0));
        _columnsFileChunk.put("uploadHost", new TableInfo.Column("uploadHost", "TEXT", false, 0));
        _columnsFileChunk.put("checkHost", new TableInfo.Column("checkHost", "TEXT", false, 0));
        _columnsFileChunk.put("mergeHost", new TableInfo.Column("mergeHost", "TEXT", false, 0));
        _columnsFileChunk.put("byPass", new TableInfo.Column("byPass", "TEXT", false, 0));
        _columnsFileChunk.put("urlTag", new TableInfo.Column("urlTag", "TEXT", false, 0));
        _columnsFileChunk.put("concurrentCount", new TableInfo.Column("concurrentCount", "INTEGER", true, 0));
        _columnsFileChunk.put("idc", new TableInfo.Column("idc", "TEXT", false, 0));
        _columnsFileChunk.put("storedOffset", new TableInfo.Column("storedOffset", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileChunk = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileChunk = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileChunk = new TableInfo("file_chunk", _columnsFileChunk, _foreignKeysFileChunk, _indicesFileChunk);
        final TableInfo _existingFileChunk = TableInfo.read(_db, "file_chunk");
        // Any difference, such as a column left missing or typed differently by a migration,
        // throws IllegalStateException with both table descriptions so the mismatch can be seen.
        if (! _infoFileChunk.equals(_existingFileChunk)) {
          throw new IllegalStateException("Migration didn't properly handle file_chunk(com.weibo.planet.composer.send.upload.FileChunkInfo).\n"
                  + " Expected:\n" + _infoFileChunk + "\n"
                  + " Found:\n" + _existingFileChunk);
        }
      }
    }, "86625b0259a5582b1116c9d026559db1", "c3ac8c82958495d4ed36645a332d284a");
    // The helper is opened under the configured database name with the callback above. The
    // concrete helper comes from the factory in the configuration, so the storage implementation
    // is chosen by the caller.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only `file_chunk` is observed, because it is the one table this database defines.
    return new InvalidationTracker(this, "file_chunk");
  }

  @Override
  public FileChunkDao getFileChunkDao() {
    // The unlocked check avoids synchronizing once the DAO exists. The second check under the lock
    // stops two racing threads from each creating their own DAO.
    if (_fileChunkDao != null) {
      return _fileChunkDao;
    } else {
      synchronized(this) {
        if(_fileChunkDao == null) {
          _fileChunkDao = new FileChunkDao_Impl(this);
        }
        return _fileChunkDao;
      }
    }
  }
}
