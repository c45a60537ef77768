/*
 * Persists download records (ApolloDownLoadInfo) in the apolloDownLoad table through Room. The
 * constructor prepares four reusable statements bound to the given database: an insert-or-replace,
 * a delete and an update-or-replace that match on infoId, and a delete of every row. getAll reads
 * the whole table back into objects. The same twelve columns appear in a fixed order in the
 * insert, the update and the read, and the two boolean fields are stored as 1 or 0 in both
 * directions, so a column added to one path must be added to all of them.
 */
package com.weibo.planetvideo.framework.common.download.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ApolloDownloadInfoDaoImpl implements ApolloDownLoadInfoDao {
    /**
     * Database that every adapter and statement below is created against; getAll also queries it
     * directly.
     */
    private final RoomDatabase __db;
    /**
     * Writes all twelve columns of one record; because of OR REPLACE, a row that breaks a
     * uniqueness constraint is replaced rather than making the insert fail.
     */
    private final EntityInsertionAdapter<ApolloDownLoadInfo> __insertionAdapterOfApolloDownLoadInfo;

    /**
     * Deletes the row whose infoId matches the given record; no other field of the record is read.
     */
    private final EntityDeletionOrUpdateAdapter<ApolloDownLoadInfo> __deletionAdapterOfApolloDownLoadInfo;

    /**
     * Rewrites every column, infoId included, of the row whose infoId matches the given record.
     */
    private final EntityDeletionOrUpdateAdapter<ApolloDownLoadInfo> __updateAdapterOfApolloDownLoadInfo;

    /**
     * Clears the whole table; being a shared statement, it is compiled once and reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ApolloDownloadInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfApolloDownLoadInfo = new EntityInsertionAdapter<ApolloDownLoadInfo>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder indexes that bind uses: infoId is 1,
                // totalSize 2, downloadSize 3, and so on up to wheatherRestoreToPhoto at 12.
                return "INSERT OR REPLACE INTO `apolloDownLoad` (`infoId`,`totalSize`,`downloadSize`,`interceptClass`,`state`,`title`,`url`,`savePath`,`space`,`extras`,`wheatherWatch`,`wheatherRestoreToPhoto`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ApolloDownLoadInfo value) {
                // Null string fields are bound explicitly as SQL NULL, while the long and int
                // fields need no such check.
                if (value.infoId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.infoId);
                }
                stmt.bindLong(2, value.totalSize);
                stmt.bindLong(3, value.downloadSize);
                if (value.interceptClass == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.interceptClass);
                }
                stmt.bindLong(5, value.state);
                if (value.title == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.title);
                }
                if (value.url == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.url);
                }
                if (value.savePath == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.savePath);
                }
                if (value.space == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.space);
                }
                if (value.extras == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.extras);
                }
                // Booleans are written as 1 for true and 0 for false; getAll turns any non-zero
                // value back into true.
                final int _tmp;
                _tmp = value.wheatherWatch ? 1 : 0;
                stmt.bindLong(11, _tmp);
                final int _tmp_1;
                _tmp_1 = value.wheatherRestoreToPhoto ? 1 : 0;
                stmt.bindLong(12, _tmp_1);
            }
        };
        this.__deletionAdapterOfApolloDownLoadInfo = new EntityDeletionOrUpdateAdapter<ApolloDownLoadInfo>(__db) {
            @Override
            public String createQuery() {
                // Only infoId is bound, so the match is by key alone; a null infoId binds NULL,
                // which the = comparison never matches, so nothing is deleted.
                return "DELETE FROM `apolloDownLoad` WHERE `infoId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ApolloDownLoadInfo value) {
                if (value.infoId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.infoId);
                }
            }
        };
        this.__updateAdapterOfApolloDownLoadInfo = new EntityDeletionOrUpdateAdapter<ApolloDownLoadInfo>(__db) {
            @Override
            public String createQuery() {
                // There are thirteen placeholders: the first twelve carry the new values and the
                // thirteenth selects the row by infoId.
                return "UPDATE OR REPLACE `apolloDownLoad` SET `infoId` = ?,`totalSize` = ?,`downloadSize` = ?,`interceptClass` = ?,`state` = ?,`title` = ?,`url` = ?,`savePath` = ?,`space` = ?,`extras` = ?,`wheatherWatch` = ?,`wheatherRestoreToPhoto` = ? WHERE `infoId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ApolloDownLoadInfo value) {
                if (value.infoId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.infoId);
                }
                stmt.bindLong(2, value.totalSize);
                stmt.bindLong(3, value.downloadSize);
                if (value.interceptClass == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.interceptClass);
                }
                stmt.bindLong(5, value.state);
                if (value.title == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.title);
                }
                if (value.url == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.url);
                }
                if (value.savePath == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.savePath);
                }
                if (value.space == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.space);
                }
                if (value.extras == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.extras);
                }
                final int _tmp;
                _tmp = value.wheatherWatch ? 1 : 0;
                stmt.bindLong(11, _tmp);
                final int _tmp_1;
                _tmp_1 = value.wheatherRestoreToPhoto ? 1 : 0;
                stmt.bindLong(12, _tmp_1);
                // The WHERE key reuses value.infoId, so the row updated is the one with that same
                // infoId, and its key is rewritten to the same value.
                if (value.infoId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.infoId);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM apolloDownLoad";
                return _query;
            }
        };
    }

    /**
     * Reads every row in whatever order SQLite returns, because the query has no ORDER BY, and
     * returns a new list; an empty table gives an empty list.
     */
    @Override
    public List<ApolloDownLoadInfo> getAll() {
        final String _sql = "select * from apolloDownLoad";
        // The query has no parameters, hence a bind count of 0; the pooled statement is handed
        // back in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room check that throws if this blocking read is made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // false asks Room not to copy the cursor into memory first, and null means the query has
        // no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once, before the loop; a column missing from the
            // result throws here rather than letting the loop read a wrong index.
            final int _cursorIndexOfInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "infoId");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadSize");
            final int _cursorIndexOfInterceptClass = CursorUtil.getColumnIndexOrThrow(_cursor, "interceptClass");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfSavePath = CursorUtil.getColumnIndexOrThrow(_cursor, "savePath");
            final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
            final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
            final int _cursorIndexOfWheatherWatch = CursorUtil.getColumnIndexOrThrow(_cursor, "wheatherWatch");
            final int _cursorIndexOfWheatherRestoreToPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "wheatherRestoreToPhoto");
            // Sized to the row count so the list does not have to grow while it is filled.
            final List<ApolloDownLoadInfo> _result = new ArrayList<ApolloDownLoadInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ApolloDownLoadInfo _item;
                _item = new ApolloDownLoadInfo();
                // A NULL text column comes back as null, while a NULL numeric column reads as 0
                // through getLong or getInt.
                _item.infoId = _cursor.getString(_cursorIndexOfInfoId);
                _item.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _item.interceptClass = _cursor.getString(_cursorIndexOfInterceptClass);
                _item.state = _cursor.getInt(_cursorIndexOfState);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.savePath = _cursor.getString(_cursorIndexOfSavePath);
                _item.space = _cursor.getString(_cursorIndexOfSpace);
                _item.extras = _cursor.getString(_cursorIndexOfExtras);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfWheatherWatch);
                // Any non-zero stored value becomes true, which matches the 1 or 0 written by the
                // adapters.
                _item.wheatherWatch = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfWheatherRestoreToPhoto);
                _item.wheatherRestoreToPhoto = _tmp_1 != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on success and on any exception, so the cursor is always closed and the
            // statement returned to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }
}
