/*
 * Room database implementation for the apolloDownLoad table at schema version 1. createOpenHelper
 * wires up a RoomOpenHelper whose delegate creates, drops, validates and opens the schema and
 * forwards these events to registered callbacks. createInvalidationTracker watches that one table,
 * clearAllTables empties it, and getDownloadDao lazily creates one DAO per database.
 */
package com.weibo.planetvideo.framework.common.download.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ApolloDownLoadDataBase_Impl extends ApolloDownLoadDataBase {
  /**
   * volatile lets getDownloadDao read the field outside the lock and still see a fully constructed
   * DAO.
   */
  private volatile ApolloDownLoadInfoDao _apolloDownLoadInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version. RoomOpenHelper checks the two hash strings passed at
    // the end against the identity stored in room_master_table. The first must equal the value
    // createAllTables inserts, or opening fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Twelve columns mirror the persisted fields of ApolloDownLoadInfo. The longs, the int
        // state and the booleans become INTEGER NOT NULL, the strings are nullable TEXT, and
        // infoId is the primary key. extraObject and hasDownSize have no column. Any change here
        // must be matched in onValidateSchema and in the identity hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apolloDownLoad` (`infoId` TEXT NOT NULL, `totalSize` INTEGER NOT NULL, `downloadSize` INTEGER NOT NULL, `interceptClass` TEXT, `state` INTEGER NOT NULL, `title` TEXT, `url` TEXT, `savePath` TEXT, `space` TEXT, `extras` TEXT, `wheatherWatch` INTEGER NOT NULL, `wheatherRestoreToPhoto` INTEGER NOT NULL, PRIMARY KEY(`infoId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '150cba21e6ce733c4564848593d61dfd')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Callbacks learn of the destructive migration only after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `apolloDownLoad`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so any callback
        // that queries sees a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before migrations to drop FTS sync triggers; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected table description and compares it with the table on disk. Any
        // difference in column name, type, nullability or primary-key position returns a failing
        // result whose message shows both versions. Key position 1 marks infoId as the only
        // primary-key column.
        final HashMap<String, TableInfo.Column> _columnsApolloDownLoad = new HashMap<String, TableInfo.Column>(12);
        _columnsApolloDownLoad.put("infoId", new TableInfo.Column("infoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("downloadSize", new TableInfo.Column("downloadSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("interceptClass", new TableInfo.Column("interceptClass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("savePath", new TableInfo.Column("savePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("space", new TableInfo.Column("space", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("extras", new TableInfo.Column("extras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("wheatherWatch", new TableInfo.Column("wheatherWatch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApolloDownLoad.put("wheatherRestoreToPhoto", new TableInfo.Column("wheatherRestoreToPhoto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApolloDownLoad = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApolloDownLoad = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApolloDownLoad = new TableInfo("apolloDownLoad", _columnsApolloDownLoad, _foreignKeysApolloDownLoad, _indicesApolloDownLoad);
        final TableInfo _existingApolloDownLoad = TableInfo.read(_db, "apolloDownLoad");
        if (! _infoApolloDownLoad.equals(_existingApolloDownLoad)) {
          return new RoomOpenHelper.ValidationResult(false, "apolloDownLoad(com.weibo.planetvideo.framework.common.download.database.ApolloDownLoadInfo).\n"
                  + " Expected:\n" + _infoApolloDownLoad + "\n"
                  + " Found:\n" + _existingApolloDownLoad);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "150cba21e6ce733c4564848593d61dfd", "7542e39109ef63ddd4256abee3c6c23c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only apolloDownLoad is observed, and no shadow or view tables map onto it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "apolloDownLoad");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `apolloDownLoad`");
      super.setTransactionSuccessful();
    } finally {
      // This cleanup runs even if the delete throws. The transaction ends, a full WAL checkpoint
      // writes pages back, and VACUUM runs only outside any enclosing transaction, because SQLite
      // refuses VACUUM inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ApolloDownLoadInfoDao getDownloadDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists. The second null
    // check under the lock stops two threads from each creating a DAO.
    if (_apolloDownLoadInfoDao != null) {
      return _apolloDownLoadInfoDao;
    } else {
      synchronized(this) {
        if(_apolloDownLoadInfoDao == null) {
          _apolloDownLoadInfoDao = new ApolloDownloadInfoDaoImpl(this);
        }
        return _apolloDownLoadInfoDao;
      }
    }
  }
}
