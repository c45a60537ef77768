/*
 * Carries out the EmotionDao operations against the emotion table of a Room database. The
 * constructor builds two reusable adapters: one binds all seven fields into an insert-or-replace
 * statement, and the other binds only resId into a delete. insert and delete each wrap their
 * adapter in a transaction that commits only if the adapter returns normally. loadAll runs an
 * ordered query and maps every cursor row back to a fresh Emotion.
 */
package com.weibo.planetvideo.framework.widget.emotion;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EmotionDaoImpl implements EmotionDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Emotion> __insertionAdapterOfEmotion;

    private final EntityDeletionOrUpdateAdapter<Emotion> __deletionAdapterOfEmotion;

    public EmotionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEmotion = new EntityInsertionAdapter<Emotion>(__db) {
            @Override
            public String createQuery() {
                // Because resId is the primary key, an emotion whose resId already has a row
                // replaces that row instead of failing, and all emotions stored with resId -1
                // share one row.
                return "INSERT OR REPLACE INTO `emotion` (`chsName`,`chtName`,`enName`,`position`,`resId`,`localPath`,`recentEmotionDes`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Emotion value) {
                // The string fields are nullable columns, and bindString does not accept null, so
                // a null value is bound as SQL NULL.
                if (value.getChsName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getChsName());
                }
                if (value.getChtName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getChtName());
                }
                if (value.getEnName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEnName());
                }
                // position and resId are primitives, so they are always bound, matching their NOT
                // NULL columns.
                stmt.bindLong(4, value.getPosition());
                stmt.bindLong(5, value.getResId());
                if (value.getLocalPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLocalPath());
                }
                if (value.getRecentEmotionDes() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getRecentEmotionDes());
                }
            }
        };
        this.__deletionAdapterOfEmotion = new EntityDeletionOrUpdateAdapter<Emotion>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on resId alone, so the other fields of the passed emotion do
                // not affect which row goes.
                return "DELETE FROM `emotion` WHERE `resId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Emotion value) {
                stmt.bindLong(1, value.getResId());
            }
        };
    }

    @Override
    public void insert(Emotion emotion) {
        // Room rejects calls made from inside a suspending transaction, as this method blocks the
        // calling thread.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEmotion.insert(emotion);
            // Skipped when insert throws, so endTransaction then rolls the change back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Emotion emotion) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the count of deleted rows, which is dropped; deleting an emotion that
            // has no stored row is not an error.
            __deletionAdapterOfEmotion.handle(emotion);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Emotion> loadAll() {
        // Ordering by position returns rows in the sequence saveRecentEmotions numbered them,
        // starting from 0.
        final String _sql = "select * from emotion order by position asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved once before the loop; a missing column throws
            // IllegalArgumentException instead of yielding bad reads.
            final int _cursorIndexOfChsName = CursorUtil.getColumnIndexOrThrow(_cursor, "chsName");
            final int _cursorIndexOfChtName = CursorUtil.getColumnIndexOrThrow(_cursor, "chtName");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "enName");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfResId = CursorUtil.getColumnIndexOrThrow(_cursor, "resId");
            final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            final int _cursorIndexOfRecentEmotionDes = CursorUtil.getColumnIndexOrThrow(_cursor, "recentEmotionDes");
            // Sized to the row count so the list does not grow while rows are added.
            final List<Emotion> _result = new ArrayList<Emotion>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Emotion _item;
                _item = new Emotion();
                final String _tmpChsName;
                _tmpChsName = _cursor.getString(_cursorIndexOfChsName);
                _item.setChsName(_tmpChsName);
                final String _tmpChtName;
                _tmpChtName = _cursor.getString(_cursorIndexOfChtName);
                _item.setChtName(_tmpChtName);
                final String _tmpEnName;
                _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
                _item.setEnName(_tmpEnName);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final int _tmpResId;
                _tmpResId = _cursor.getInt(_cursorIndexOfResId);
                _item.setResId(_tmpResId);
                final String _tmpLocalPath;
                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                _item.setLocalPath(_tmpLocalPath);
                final String _tmpRecentEmotionDes;
                _tmpRecentEmotionDes = _cursor.getString(_cursorIndexOfRecentEmotionDes);
                _item.setRecentEmotionDes(_tmpRecentEmotionDes);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
