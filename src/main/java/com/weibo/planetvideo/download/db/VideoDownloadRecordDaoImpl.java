/*
 * Implements the download-record DAO with hand-bound SQLite statements on a RoomDatabase. The
 * constructor builds one insert adapter, one delete adapter and one update adapter. Each adapter
 * pairs an SQL string with a bind method that copies VideoDownloadRecord fields into numbered
 * placeholders. The write methods run these adapters inside a transaction, so a failure rolls
 * back. queryByUid goes the other way: it runs a pooled query and copies each cursor row into a
 * new record.
 */
package com.weibo.planetvideo.download.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weibo.planetvideo.download.model.VideoDownloadRecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VideoDownloadRecordDaoImpl implements VideoDownloadRecordDao {
    /**
     * The shared database behind every transaction, query and adapter statement in this class.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfVideoDownloadRecord;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVideoDownloadRecord;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfVideoDownloadRecord;

    public VideoDownloadRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVideoDownloadRecord = new EntityInsertionAdapter<VideoDownloadRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT id; any other id is stored as given. For example, a new record
                // with id 0 gets a fresh id, while a record with id 7 aborts if row 7 already
                // exists.
                return "INSERT OR ABORT INTO `video_download_record`(`id`,`uid`,`mid`,`createTime`,`finishTime`,`key`,`state`,`downloadedSize`,`totalSize`,`quality`,`videoInfo`,`allowMobile`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoDownloadRecord value) {
                // Placeholder numbers follow the INSERT column order, 1 for id through 12 for
                // allowMobile; reordering one side without the other puts values in the wrong
                // columns. Nullable strings need an explicit bindNull.
                stmt.bindLong(1, value.id);
                if (value.userId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userId);
                }
                if (value.mediaId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.mediaId);
                }
                stmt.bindLong(4, value.createTime);
                stmt.bindLong(5, value.finishTime);
                if (value.downloadKey == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.downloadKey);
                }
                stmt.bindLong(7, value.state);
                stmt.bindLong(8, value.downloadedSize);
                stmt.bindLong(9, value.totalSize);
                if (value.quality == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.quality);
                }
                if (value.videoInfo == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.videoInfo);
                }
                // SQLite has no boolean type, so allowMobile is stored as 1 or 0; queryByUid reads
                // any nonzero value back as true.
                final int _tmp = value.allowMobile ? 1 : 0;
                stmt.bindLong(12, _tmp);
            }
        };
        // Deletes match on id alone, so only the record's id matters and all its other fields are
        // ignored.
        this.__deletionAdapterOfVideoDownloadRecord = new EntityDeletionOrUpdateAdapter<VideoDownloadRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `video_download_record` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoDownloadRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        // Rewrites every column of the row whose id equals the record's id, so fields left unset
        // on the record overwrite the stored values with their defaults.
        this.__updateAdapterOfVideoDownloadRecord = new EntityDeletionOrUpdateAdapter<VideoDownloadRecord>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `video_download_record` SET `id` = ?,`uid` = ?,`mid` = ?,`createTime` = ?,`finishTime` = ?,`key` = ?,`state` = ?,`downloadedSize` = ?,`totalSize` = ?,`quality` = ?,`videoInfo` = ?,`allowMobile` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoDownloadRecord value) {
                stmt.bindLong(1, value.id);
                if (value.userId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userId);
                }
                if (value.mediaId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.mediaId);
                }
                stmt.bindLong(4, value.createTime);
                stmt.bindLong(5, value.finishTime);
                if (value.downloadKey == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.downloadKey);
                }
                stmt.bindLong(7, value.state);
                stmt.bindLong(8, value.downloadedSize);
                stmt.bindLong(9, value.totalSize);
                if (value.quality == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.quality);
                }
                if (value.videoInfo == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.videoInfo);
                }
                final int _tmp = value.allowMobile ? 1 : 0;
                stmt.bindLong(12, _tmp);
                // Placeholder 13 is the WHERE id. Placeholder 1 sets id to the same value, so an
                // update never moves a row to a different id.
                stmt.bindLong(13, value.id);
            }
        };
    }

    @Override
    public long insert(VideoDownloadRecord record) {
        // setTransactionSuccessful marks the transaction to commit. endTransaction in finally then
        // commits, or, if anything threw before the mark, rolls back while the exception
        // propagates.
        __db.beginTransaction();
        try {
            // Returns the row id of the inserted row, for example the freshly assigned id when the
            // record's id was 0.
            long _result = __insertionAdapterOfVideoDownloadRecord.insertAndReturnId(record);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<VideoDownloadRecord> records) {
        __db.beginTransaction();
        try {
            // Runs the id-based delete once per record within one transaction, so either all the
            // deletes take effect or none do; a record whose id has no row deletes nothing.
            __deletionAdapterOfVideoDownloadRecord.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(VideoDownloadRecord record) {
        __db.beginTransaction();
        try {
            // A record whose id has no row leaves the table unchanged, with no error.
            __deletionAdapterOfVideoDownloadRecord.handle(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(VideoDownloadRecord record) {
        __db.beginTransaction();
        try {
            int _total = 0;
            // handle returns the number of rows changed: 0 when no row has the record's id,
            // otherwise 1, since id is the primary key.
            _total += __updateAdapterOfVideoDownloadRecord.handle(record);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<VideoDownloadRecord> queryByUid(String userId) {
        final String _sql = "SELECT * FROM video_download_record WHERE uid = ?";
        // Takes a statement with one argument slot from Room's shared pool; it must be released
        // after use, which the finally block below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null user id binds NULL, and uid = NULL is never true, so the result is an empty list
        // rather than the rows whose uid is null.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once, before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is missing.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mid");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfFinishTime = _cursor.getColumnIndexOrThrow("finishTime");
            final int _cursorIndexOfDownloadKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfDownloadedSize = _cursor.getColumnIndexOrThrow("downloadedSize");
            final int _cursorIndexOfTotalSize = _cursor.getColumnIndexOrThrow("totalSize");
            final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            final int _cursorIndexOfVideoInfo = _cursor.getColumnIndexOrThrow("videoInfo");
            final int _cursorIndexOfAllowMobile = _cursor.getColumnIndexOrThrow("allowMobile");
            // Presized to the row count; when nothing matches, the loop never runs and an empty
            // list is returned, never null.
            final List<VideoDownloadRecord> _result = new ArrayList<VideoDownloadRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final VideoDownloadRecord _item;
                _item = new VideoDownloadRecord();
                // The id is read with getInt because the field is an int.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // A NULL text column comes back as a null Java string.
                _item.userId = _cursor.getString(_cursorIndexOfUserId);
                _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.finishTime = _cursor.getLong(_cursorIndexOfFinishTime);
                _item.downloadKey = _cursor.getString(_cursorIndexOfDownloadKey);
                _item.state = _cursor.getInt(_cursorIndexOfState);
                _item.downloadedSize = _cursor.getLong(_cursorIndexOfDownloadedSize);
                _item.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.quality = _cursor.getString(_cursorIndexOfQuality);
                _item.videoInfo = _cursor.getString(_cursorIndexOfVideoInfo);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAllowMobile);
                _item.allowMobile = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
