/*
 * Opens the SQLite file behind AccountDataBase. On a fresh file it creates the user table and
 * records the identity hash. On an existing file it compares the live user table with the expected
 * column layout and fails if they differ. After the file opens it sets up invalidation tracking
 * for "user" and then runs the registered callbacks. It hands out one lazily built UserDao, and
 * clearAllTables empties the table without dropping it.
 */
package com.weibo.planetvideo.framework.account.datasource;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AccountDataBase_Impl extends AccountDataBase {
  /**
   * Volatile so that the unlocked first read in userDao sees a fully built instance published by
   * another thread.
   */
  private volatile UserDao accountDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 4, the end of UserMigrationTwo. The identity hash passed below must equal the one written into
    // room_master_table, or Room rejects the file when it is opened.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // This column list must match validateMigration column for column. uid is the primary key
        // and NOT NULL, so no two rows can share a uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`pass` TEXT, `uid` TEXT NOT NULL, `gsid` TEXT, `goto_scheme` TEXT, `fastregist_callback_scheme` TEXT, `aid` TEXT, `name` TEXT, `screen_name` TEXT, `portrait_url` TEXT, `user_info_str` TEXT, `userState` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `cookie` TEXT, `oauth_token` TEXT, `oauth_token_secret` TEXT, `oauth2` TEXT, PRIMARY KEY(`uid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a single fixed row id overwrites any earlier hash instead of adding
        // a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f6c77a67b418a5de178f1e8428abf783\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `user`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // The null check lets a database with no registered callbacks skip the loop.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database reference and invalidation tracker are set before the callbacks run, so a
        // callback that queries through this database finds it ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // Each Column gives name, SQL type, NOT NULL flag and primary-key position (1 for uid, 0
        // for the rest). The capacity of 16 matches the 16 columns.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(16);
        _columnsUser.put("pass", new TableInfo.Column("pass", "TEXT", false, 0));
        _columnsUser.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
        _columnsUser.put("gsid", new TableInfo.Column("gsid", "TEXT", false, 0));
        _columnsUser.put("goto_scheme", new TableInfo.Column("goto_scheme", "TEXT", false, 0));
        _columnsUser.put("fastregist_callback_scheme", new TableInfo.Column("fastregist_callback_scheme", "TEXT", false, 0));
        _columnsUser.put("aid", new TableInfo.Column("aid", "TEXT", false, 0));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUser.put("screen_name", new TableInfo.Column("screen_name", "TEXT", false, 0));
        _columnsUser.put("portrait_url", new TableInfo.Column("portrait_url", "TEXT", false, 0));
        _columnsUser.put("user_info_str", new TableInfo.Column("user_info_str", "TEXT", false, 0));
        _columnsUser.put("userState", new TableInfo.Column("userState", "INTEGER", true, 0));
        _columnsUser.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0));
        _columnsUser.put("cookie", new TableInfo.Column("cookie", "TEXT", false, 0));
        _columnsUser.put("oauth_token", new TableInfo.Column("oauth_token", "TEXT", false, 0));
        _columnsUser.put("oauth_token_secret", new TableInfo.Column("oauth_token_secret", "TEXT", false, 0));
        _columnsUser.put("oauth2", new TableInfo.Column("oauth2", "TEXT", false, 0));
        // The expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the real layout from the file. A difference in any column's type, nullability or
        // key position fails the open, and the message shows both layouts.
        final TableInfo _existingUser = TableInfo.read(db, "user");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.weibo.planetvideo.framework.account.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
      }
    }, "f6c77a67b418a5de178f1e8428abf783", "d66d188753da50110c8afbc686a0c5ee");
    // configuration.name becomes the file name, and the factory supplied in the configuration
    // picks the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. If execSQL throws, setTransactionSuccessful is skipped,
    // and the finally block ends the transaction so the delete is rolled back.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // "user" is the only table observed, so invalidation covers writes to that table alone.
    return new InvalidationTracker(this, "user");
  }

  @Override
  public UserDao userDao() {
    // Double-checked locking: the fast path reads without a lock, and the second check inside the
    // lock ensures only one RoomUserDao is ever created.
    if (accountDao != null) {
      return accountDao;
    } else {
      synchronized(this) {
        if(accountDao == null) {
          accountDao = new RoomUserDao(this);
        }
        return accountDao;
      }
    }
  }
}
