/*
 * Concrete database that opens SQLite at schema version 1, creates and checks the file_chunk
 * table, and hands out a single shared FileChunkDaoImpl. createOpenHelper wires a RoomOpenHelper
 * delegate: on first creation it runs createAllTables, after a migration it compares the live
 * table with the expected columns, and on every open it stores the database and starts
 * invalidation tracking. The two hash strings passed with the delegate are what RoomOpenHelper
 * compares against the identity row recorded in room_master_table.
 */
package com.weibo.planetvideo.composer.send.upload.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class FileChunkDataBase_Impl extends FileChunkDataBase {
  /**
   * Volatile so that the unlocked first read in getFileChunkDao sees an instance that another
   * thread has fully constructed.
   */
  private volatile FileChunkDao _fileChunkDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to Delegate is the schema version this class creates and validates against.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // filePath is the primary key and NOT NULL. The integer columns are NOT NULL and always
        // receive bindLong values from the DAO; the other text columns accept NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_chunk` (`uid` TEXT, `filePath` TEXT NOT NULL, `fileMd5` TEXT, `displayName` TEXT, `fileType` TEXT, `fileToken` TEXT, `chunkSize` INTEGER NOT NULL, `chunkTotalCount` INTEGER NOT NULL, `currentChunkIndex` INTEGER NOT NULL, `uploadHost` TEXT, `checkHost` TEXT, `mergeHost` TEXT, `byPass` TEXT, `urlTag` TEXT, `concurrentCount` INTEGER NOT NULL, `idc` TEXT, `storedOffset` INTEGER NOT NULL, PRIMARY KEY(`filePath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single master row, so running creation again
        // overwrites the stored hash instead of adding another row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"86625b0259a5582b1116c9d026559db1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only file_chunk; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `file_chunk`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise each callback is
        // notified in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before tracking starts and callbacks run, so any work they trigger through this
        // instance finds the opened database.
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
        // The expected schema. Nullability flags and primary-key positions (1 for filePath, 0
        // elsewhere) must match what TableInfo.read finds in the live table.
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
        // Any difference in columns, foreign keys or indices fails the open. The message prints
        // both the expected and the found table.
        if (! _infoFileChunk.equals(_existingFileChunk)) {
          throw new IllegalStateException("Migration didn't properly handle file_chunk(com.weibo.planetvideo.composer.send.upload.FileChunkInfo).\n"
                  + " Expected:\n" + _infoFileChunk + "\n"
                  + " Found:\n" + _existingFileChunk);
        }
      }
    }, "86625b0259a5582b1116c9d026559db1", "c3ac8c82958495d4ed36645a332d284a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The actual SQLite helper comes from the factory in the configuration and opens the file
    // named there.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // file_chunk is the only table observed for change notifications.
    return new InvalidationTracker(this, "file_chunk");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. Rows are deleted inside a transaction; the finally block then
    // checkpoints the write-ahead log and vacuums.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `file_chunk`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction on
      // this connection is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FileChunkDao getFileChunkDao() {
    // Double-checked locking. The unlocked read skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each building one, so every caller gets the
    // same instance.
    if (_fileChunkDao != null) {
      return _fileChunkDao;
    } else {
      synchronized(this) {
        if(_fileChunkDao == null) {
          _fileChunkDao = new FileChunkDaoImpl(this);
        }
        return _fileChunkDao;
      }
    }
  }
}
