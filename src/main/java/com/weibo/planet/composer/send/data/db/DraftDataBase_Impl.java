/*
 * Concrete Room database for the draft table at schema version 1. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops and validates the table and passes create and open
 * events on to registered callbacks. createInvalidationTracker watches the draft table, and
 * getDraftDao hands out one DraftDao_Impl bound to this database. The table on disk must match the
 * columns listed in validateMigration, or opening after a migration throws.
 */
package com.weibo.planet.composer.send.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class DraftDataBase_Impl extends DraftDataBase {
  /**
   * volatile, so the double-checked lazy setup in getDraftDao shows a fully built DAO to other
   * threads.
   */
  private volatile DraftDao _draftDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1. The first hash passed at the end is the same string that
    // createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the text primary key and create_time is a non-null integer; uid and attachment may
        // be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `draft` (`id` TEXT NOT NULL, `uid` TEXT, `attachment` TEXT, `create_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e5a684833d3d296883cc16f30340f1d0\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `draft`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker set up before callbacks run, so
        // callbacks can already use this database.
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
        // Each Column gives a name, type, not-null flag and primary-key position, which is 1 for
        // id and 0 for the rest. Any difference from the table read from disk, including an extra
        // index or foreign key, throws IllegalStateException showing both descriptions.
        final HashMap<String, TableInfo.Column> _columnsDraft = new HashMap<String, TableInfo.Column>(4);
        _columnsDraft.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDraft.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsDraft.put("attachment", new TableInfo.Column("attachment", "TEXT", false, 0));
        _columnsDraft.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDraft = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDraft = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDraft = new TableInfo("draft", _columnsDraft, _foreignKeysDraft, _indicesDraft);
        final TableInfo _existingDraft = TableInfo.read(_db, "draft");
        if (! _infoDraft.equals(_existingDraft)) {
          throw new IllegalStateException("Migration didn't properly handle draft(com.weibo.planet.composer.send.data.Draft).\n"
                  + " Expected:\n" + _infoDraft + "\n"
                  + " Found:\n" + _existingDraft);
        }
      }
    }, "e5a684833d3d296883cc16f30340f1d0", "b6ff8196270e8a39875f69d32872c40a");
    // The helper uses the configuration's context and name with the open callback above and is
    // built by the configuration's factory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only changes to draft notify this database's observers.
    return new InvalidationTracker(this, "draft");
  }

  @Override
  public DraftDao getDraftDao() {
    // Fast path without a lock; the synchronized block checks again so concurrent first calls
    // create a single DraftDao_Impl.
    if (_draftDao != null) {
      return _draftDao;
    } else {
      synchronized(this) {
        if(_draftDao == null) {
          _draftDao = new DraftDao_Impl(this);
        }
        return _draftDao;
      }
    }
  }
}
