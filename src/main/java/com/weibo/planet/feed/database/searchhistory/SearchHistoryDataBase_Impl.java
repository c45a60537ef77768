/*
 * Implements the search history database with Room. It builds the SQLite open helper, whose
 * callbacks create, drop, open and validate the single searchData table. It also registers that
 * table with the invalidation tracker and lazily creates one shared SearchDao. The table keys its
 * rows on searchKey text and has a non-null integer date, matching the two fields of SearchData.
 * getSearchDao uses double-checked locking on a volatile field, so concurrent callers receive the
 * same instance.
 */
package com.weibo.planet.feed.database.searchhistory;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class SearchHistoryDataBase_Impl extends SearchHistoryDataBase {
    /**
     * Volatile so that a DAO published inside the lock is seen fully built by threads that read it
     * outside the lock.
     */
    private volatile SearchDao _searchDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration appResources) {
        // Schema version 1. The identity hash passed below must match the one written into
        // room_master_table, or Room treats the stored schema as changed.
        RoomOpenHelper _openHelper = new RoomOpenHelper(appResources, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // searchKey is the primary key, so each search text can appear in at most one row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `searchData` (`searchKey` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`searchKey`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity under the fixed id 42 so that later opens can
                // compare it, and INSERT OR REPLACE keeps it to a single row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"995db28430f8c23c21efde4c858f314c\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `searchData`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds any callbacks added when the database was built, and it is null
                // when none were added.
                if (mCallbacks != null) {
                    for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
                        mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored first and the invalidation tracker is set up on it
                // next, so user callbacks that run afterwards see a tracked database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
                        mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected searchData schema and compares it with what is on disk after
                // a migration. Any difference aborts with both descriptions in the message.
                HashMap<String, TableInfo.Column> _columnsSearchData
                        = new HashMap<String, TableInfo.Column>(2);
                // true marks the column as not null, and the last argument is its position in the
                // primary key: 1 for searchKey and 0 (not part of the key) for date.
                _columnsSearchData.put("searchKey", new TableInfo.Column(
                        "searchKey", "TEXT", true, 1));
                _columnsSearchData.put("date", new TableInfo.Column(
                        "date", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysSearchData
                        = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesSearchData = new HashSet<TableInfo.Index>(0);
                TableInfo _infoSearchData = new TableInfo("searchData", _columnsSearchData
                        , _foreignKeysSearchData, _indicesSearchData);
                TableInfo _existingSearchData = TableInfo.read(_db, "searchData");
                if (!_infoSearchData.equals(_existingSearchData)) {
                    throw new IllegalStateException("Migration didn't properly handle searchData(com.weibo.planet.feed.model.SearchData).\n"
                            + " Expected:\n" + _infoSearchData + "\n"
                            + " Found:\n" + _existingSearchData);
                }
            }
        }, "995db28430f8c23c21efde4c858f314c", "6e29ec7b59d0cd5e9b15834d35998416");
        // The Room helper becomes the SQLite callback, so creation, validation and open hooks run
        // through it for the configured database name.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(appResources.context)
                .name(appResources.name).callback(_openHelper).build();
        final SupportSQLiteOpenHelper _helper = appResources.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only searchData is tracked, so observers are notified only of changes to that table.
        return new InvalidationTracker(this, "searchData");
    }

    @Override
    public SearchDao getSearchDao() {
        // Fast path without locking. The second null check inside the lock stops two threads from
        // each creating a SearchDao_Impl.
        if (_searchDao != null) {
            return _searchDao;
        } else {
            synchronized (this) {
                if (_searchDao == null) {
                    _searchDao = new SearchDao_Impl(this);
                }
                return _searchDao;
            }
        }
    }
}
