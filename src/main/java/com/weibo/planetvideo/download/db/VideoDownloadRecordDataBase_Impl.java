/*
 * Concrete Room database for download records: it creates and checks the video_download_record
 * table, opens it through the configured SQLite helper factory, and hands out one shared DAO.
 * createOpenHelper wires a RoomOpenHelper delegate whose callbacks create tables on first open,
 * verify the table layout after a migration, and record the open database before user callbacks
 * run. clearAllTables empties the table off the main thread and then compacts the file.
 */
package com.weibo.planetvideo.download.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class VideoDownloadRecordDataBase_Impl extends VideoDownloadRecordDataBase {
    /**
     * Lazily created DAO; volatile, so a thread that sees it non-null also sees the fully built
     * object.
     */
    private volatile VideoDownloadRecordDao _videoDownloadRecordDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 2. The two hash strings go to RoomOpenHelper for its schema identity
        // check, and the first must stay equal to the hash written into room_master_table below.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must match both the entity fields and the
                // expected layout in validateMigration, or opening after a migration throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `video_download_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `mid` TEXT, `createTime` INTEGER NOT NULL, `finishTime` INTEGER NOT NULL, `key` TEXT, `state` INTEGER NOT NULL, `downloadedSize` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `quality` TEXT, `videoInfo` TEXT, `allowMobile` INTEGER NOT NULL)");
                // room_master_table keeps the identity hash that Room compares each time the
                // database opens.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7ea3fa42657e4034b9e02ea8c77b6ecf\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the record table; room_master_table stays in place.
                _db.execSQL("DROP TABLE IF EXISTS `video_download_record`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Listeners registered with the database run after the tables are created.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Saves the open connection and starts change tracking before any user onOpen
                // callback runs, so those callbacks can already query through this database.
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
                // Expected layout: each column gives its name, type affinity, NOT NULL flag and
                // primary-key position (1 for id, 0 for the rest). There are no foreign keys or
                // indices.
                final HashMap<String, TableInfo.Column> _columnsVideoDownloadRecord = new HashMap<String, TableInfo.Column>(12);
                _columnsVideoDownloadRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsVideoDownloadRecord.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
                _columnsVideoDownloadRecord.put("mid", new TableInfo.Column("mid", "TEXT", false, 0));
                _columnsVideoDownloadRecord.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
                _columnsVideoDownloadRecord.put("finishTime", new TableInfo.Column("finishTime", "INTEGER", true, 0));
                _columnsVideoDownloadRecord.put("key", new TableInfo.Column("key", "TEXT", false, 0));
                _columnsVideoDownloadRecord.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
                _columnsVideoDownloadRecord.put("downloadedSize", new TableInfo.Column("downloadedSize", "INTEGER", true, 0));
                _columnsVideoDownloadRecord.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0));
                _columnsVideoDownloadRecord.put("quality", new TableInfo.Column("quality", "TEXT", false, 0));
                _columnsVideoDownloadRecord.put("videoInfo", new TableInfo.Column("videoInfo", "TEXT", false, 0));
                _columnsVideoDownloadRecord.put("allowMobile", new TableInfo.Column("allowMobile", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoDownloadRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoDownloadRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoDownloadRecord = new TableInfo("video_download_record", _columnsVideoDownloadRecord, _foreignKeysVideoDownloadRecord, _indicesVideoDownloadRecord);
                // Reads the table as it actually exists in the file after migration.
                final TableInfo _existingVideoDownloadRecord = TableInfo.read(_db, "video_download_record");
                // Any difference, such as a missing column or a changed NOT NULL flag, aborts
                // opening with both layouts in the message.
                if (!_infoVideoDownloadRecord.equals(_existingVideoDownloadRecord)) {
                    throw new IllegalStateException("Migration didn't properly handle video_download_record(com.weibo.planetvideo.download.model.VideoDownloadRecord).\n"
                            + " Expected:\n" + _infoVideoDownloadRecord + "\n"
                            + " Found:\n" + _existingVideoDownloadRecord);
                }
            }
        }, "7ea3fa42657e4034b9e02ea8c77b6ecf", "db930fb40f03053094191225ebcd930f");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the builder configuration decides which concrete SQLite helper is used.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Change notifications are tracked for this one table only.
        return new InvalidationTracker(this, "video_download_record");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the delete and VACUUM can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `video_download_record`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpointing the write-ahead log moves the freed pages into the main file so VACUUM
            // can shrink it. SQLite refuses VACUUM inside a transaction, so VACUUM is skipped
            // while an outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public VideoDownloadRecordDao getVideoDownloadRecordDao() {
        // Double-checked locking: the unsynchronized read is the fast path, and the second check
        // under the lock ensures only one DaoImpl is ever built.
        if (_videoDownloadRecordDao != null) {
            return _videoDownloadRecordDao;
        } else {
            synchronized(this) {
                if(_videoDownloadRecordDao == null) {
                    _videoDownloadRecordDao = new VideoDownloadRecordDaoImpl(this);
                }
                return _videoDownloadRecordDao;
            }
        }
    }
}
