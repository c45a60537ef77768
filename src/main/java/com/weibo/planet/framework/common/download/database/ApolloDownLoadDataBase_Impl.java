/*
 * Room database implementation for the apolloDownLoad table. Its open-helper method
 * b(configuration) wraps a delegate whose callbacks pass the table's CREATE and DROP statements to
 * _db.c and run the RoomDatabase.Callback entries held in c_3. They also store the opened database
 * in a_4 and compare the live table against an expected 12-column description. The tracker from
 * c() watches only apolloDownLoad, and getDownLoadDao lazily builds one DownLoadDaoImpl per
 * database instance.
 */
package com.weibo.planet.framework.common.download.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class ApolloDownLoadDataBase_Impl extends ApolloDownLoadDataBase {
    private volatile DownLoadDao downLoadDao;

    @Override
    protected SupportSQLiteOpenHelper b(DatabaseConfiguration configuration) {
        // The first string passed after the delegate equals the one that b(_db) writes into
        // room_master_table.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void b(SupportSQLiteDatabase _db) {
                // The columns and nullability here must agree with the map in e(_db), where NOT
                // NULL columns pass true and only the primary key infoId passes 1; any mismatch
                // makes e(_db) throw.
                _db.c("CREATE TABLE IF NOT EXISTS `apolloDownLoad` (`infoId` TEXT NOT NULL, `totalSize` INTEGER NOT NULL, `downloadSize` INTEGER NOT NULL, `interceptClass` TEXT, `state` INTEGER NOT NULL, `title` TEXT, `url` TEXT, `savePath` TEXT, `space` TEXT, `extras` TEXT, `wheatherWatch` INTEGER NOT NULL, `wheatherRestoreToPhoto` INTEGER NOT NULL, PRIMARY KEY(`infoId`))");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"150cba21e6ce733c4564848593d61dfd\")");
            }

            @Override
            public void a(SupportSQLiteDatabase _db) {
                // Passes only the DROP for apolloDownLoad; room_master_table is left in place.
                _db.c("DROP TABLE IF EXISTS `apolloDownLoad`");
            }

            @Override
            protected void d(SupportSQLiteDatabase _db) {
                // Each RoomDatabase.Callback in c_3 gets a(_db); when c_3 is null, none run.
                if (ApolloDownLoadDataBase_Impl.this.c_3 != null) {
                    for (int i = 0, _size = ApolloDownLoadDataBase_Impl.this.c_3.size(); i < _size; i++) {
                        ((RoomDatabase.Callback) ApolloDownLoadDataBase_Impl.this.c_3.get(i)).a(_db);
                    }
                }
            }

            @Override
            public void c(SupportSQLiteDatabase _db) {
                // a_4 is stored and this.a(_db) runs before any callback's b(_db), so the
                // callbacks see both done.
                ApolloDownLoadDataBase_Impl.this.a_4 = _db;
                ApolloDownLoadDataBase_Impl.this.a(_db);
                if (ApolloDownLoadDataBase_Impl.this.c_3 != null) {
                    for (int i = 0, _size = ApolloDownLoadDataBase_Impl.this.c_3.size(); i < _size; i++) {
                        ((RoomDatabase.Callback) ApolloDownLoadDataBase_Impl.this.c_3.get(i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(SupportSQLiteDatabase _db) {
                // Expected description of apolloDownLoad; ApolloDownLoadInfo's hasDownSize and
                // extraObject have no column here.
                final HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(12);
                columns.put("infoId", new TableInfo.Column("infoId", "TEXT", true, 1));
                columns.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0));
                columns.put("downloadSize", new TableInfo.Column("downloadSize", "INTEGER", true, 0));
                columns.put("interceptClass", new TableInfo.Column("interceptClass", "TEXT", false, 0));
                columns.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
                columns.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                columns.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                columns.put("savePath", new TableInfo.Column("savePath", "TEXT", false, 0));
                columns.put("space", new TableInfo.Column("space", "TEXT", false, 0));
                columns.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
                columns.put("wheatherWatch", new TableInfo.Column("wheatherWatch", "INTEGER", true, 0));
                columns.put("wheatherRestoreToPhoto", new TableInfo.Column("wheatherRestoreToPhoto", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indices = new HashSet<TableInfo.Index>(0);
                final TableInfo info = new TableInfo("apolloDownLoad", columns, foreignKeys, indices);
                final TableInfo existing = TableInfo.read(_db, "apolloDownLoad");
                // Throws with both descriptions when the table read from the database differs from
                // the expected one.
                if (!info.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle apolloDownLoad(com.weibo.planet.framework.common.download.database.ApolloDownLoadInfo).\n"
                            + " Expected:\n" + info + "\n"
                            + " Found:\n" + existing);
                }
            }
        }, "150cba21e6ce733c4564848593d61dfd", "7542e39109ef63ddd4256abee3c6c23c");
        // openHelper becomes the callback of the returned helper, which is how the delegate above
        // gets invoked.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.b)
                .name(configuration.c)
                .callback(openHelper)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker c() {
        // Tracks changes only for apolloDownLoad, the single table this database defines.
        return new InvalidationTracker(this, "apolloDownLoad");
    }

    @Override
    public DownLoadDao getDownLoadDao() {
        // Double-checked: the volatile read skips locking once the field is set, and the second
        // check inside the lock keeps two racing threads from each building a DownLoadDaoImpl.
        if (downLoadDao != null) {
            return downLoadDao;
        } else {
            synchronized(this) {
                if(downLoadDao == null) {
                    downLoadDao = new DownLoadDaoImpl(this);
                }
                return downLoadDao;
            }
        }
    }
}
