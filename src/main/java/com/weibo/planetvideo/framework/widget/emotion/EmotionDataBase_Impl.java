/*
 * Supplies the concrete Room database for the emotion table at schema version 2. It describes how
 * to create, drop, open and check that table, and wires those steps into the SQLite open helper.
 * An invalidation tracker watches this one table, clearAllTables empties it, and emotionDao lazily
 * creates one shared EmotionDaoImpl. mDatabase is set and the tracker started only inside the open
 * callback, once the helper has opened the file.
 */
package com.weibo.planetvideo.framework.widget.emotion;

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

@SuppressWarnings("unchecked")
public final class EmotionDataBase_Impl extends EmotionDataBase {
    /**
     * volatile so that a thread which sees a non-null value in emotionDao also sees a fully built
     * instance without taking the lock.
     */
    private volatile EmotionDao _emotionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 2 is the schema version; a stored file at another version goes through Room's migration
        // handling before onOpen.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // resId is the primary key, which is why the DAO's insert replaces existing rows
                // and its delete keys on resId.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `emotion` (`chsName` TEXT, `chtName` TEXT, `enName` TEXT, `position` INTEGER NOT NULL, `resId` INTEGER NOT NULL, `localPath` TEXT, `recentEmotionDes` TEXT, PRIMARY KEY(`resId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash lets a later open detect a schema that differs from the one
                // these statements build.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f7acd45530926d468abaca61e2c99a36')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Callbacks hear onDestructiveMigration only after the table is gone.
                _db.execSQL("DROP TABLE IF EXISTS `emotion`");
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
                // Assigned first so that the tracker and the callbacks that follow run against the
                // opened database.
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
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape of the table: the boolean means NOT NULL and the next number is
                // the primary-key position, so only resId has position 1.
                final HashMap<String, TableInfo.Column> _columnsEmotion = new HashMap<String, TableInfo.Column>(7);
                _columnsEmotion.put("chsName", new TableInfo.Column("chsName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEmotion.put("chtName", new TableInfo.Column("chtName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEmotion.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEmotion.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEmotion.put("resId", new TableInfo.Column("resId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEmotion.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEmotion.put("recentEmotionDes", new TableInfo.Column("recentEmotionDes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEmotion = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEmotion = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEmotion = new TableInfo("emotion", _columnsEmotion, _foreignKeysEmotion, _indicesEmotion);
                final TableInfo _existingEmotion = TableInfo.read(_db, "emotion");
                // If the table TableInfo.read finds on disk does not match, the open fails with a
                // message listing both shapes.
                if (!_infoEmotion.equals(_existingEmotion)) {
                    return new RoomOpenHelper.ValidationResult(false, "emotion(com.weibo.planetvideo.framework.widget.emotion.Emotion).\n"
                            + " Expected:\n" + _infoEmotion + "\n"
                            + " Found:\n" + _existingEmotion);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f7acd45530926d468abaca61e2c99a36", "c38a4616902c2730b7557795ecff2e4e");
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
        // Only the emotion table is observed; there are no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "emotion");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread because the deletes, checkpoint and VACUUM all block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `emotion`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The WAL checkpoint runs after the transaction ends, so the deletes reach the main
            // file before VACUUM rebuilds it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so VACUUM is skipped while an outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public EmotionDao emotionDao() {
        // Double-checked locking: the unlocked read is the fast path, and the locked re-check
        // stops two threads from each building a DAO.
        if (_emotionDao != null) {
            return _emotionDao;
        } else {
            synchronized(this) {
                if(_emotionDao == null) {
                    _emotionDao = new EmotionDaoImpl(this);
                }
                return _emotionDao;
            }
        }
    }
}
