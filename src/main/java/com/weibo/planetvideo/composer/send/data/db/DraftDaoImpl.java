/*
 * Implements DraftDao over the draft table, whose columns are id, uid, attachment and create_time.
 * Inserts use INSERT OR IGNORE, so a draft whose id already exists keeps its stored row. Deletes
 * reuse a shared prepared statement keyed by id. Reads map each row back to a Draft, and the
 * attachment JSON becomes a VideoAttachment through DraftAttachmentConverter. Each write runs in
 * its own transaction on the shared RoomDatabase.
 */
package com.weibo.planetvideo.composer.send.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DraftDaoImpl implements DraftDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDraft;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDraft;

  // One compiled statement reused across calls, so each acquire must be matched by a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDraft;

  public DraftDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDraft = new EntityInsertionAdapter<Draft>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `draft`(`id`,`uid`,`attachment`,`create_time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Draft value) {
        // Positions 1-4 follow the column order in the INSERT text, and a null id or uid is bound
        // as SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        final String _tmp;
        // The whole attachment is stored as one JSON text value, and column 3 is bound NULL only
        // if the converter returns null.
        _tmp = DraftAttachmentConverter.attachmentToJson(value.getVideoAttachment());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // create_time is NOT NULL in the schema and is bound from a primitive long.
        stmt.bindLong(4, value.getCreate_time());
      }
    };
    this.__deletionAdapterOfDraft = new EntityDeletionOrUpdateAdapter<Draft>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `draft` SET `id` = ?,`uid` = ?,`attachment` = ?,`create_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Draft value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        final String _tmp;
        _tmp = DraftAttachmentConverter.attachmentToJson(value.getVideoAttachment());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getCreate_time());
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteDraft = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM draft WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertDraft(Draft draft) {
    // The row commits only if insert returns normally, because endTransaction in finally rolls
    // back when setTransactionSuccessful was never reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDraft.insert(draft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDraft(String fid) {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDraft.acquire();
    __db.beginTransaction();
    try {
      // fid is matched against the id column, and a null fid binds NULL, which id = NULL matches
      // on no row.
      if (fid == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, fid);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDraft.release(_stmt);
    }
  }

  @Override
  public List<Draft> getAllDrafts() {
    final String _sql = "SELECT * FROM draft";
    // Takes no bind arguments, and this pooled query object is released in finally along with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, and getColumnIndexOrThrow throws if the table
      // lacks one of them.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfVideoAttachment = _cursor.getColumnIndexOrThrow("attachment");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      // Presized to the row count, so an empty table yields an empty list, not null.
      final List<Draft> _result = new ArrayList<Draft>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Draft _item;
        _item = new Draft();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        final VideoAttachment _tmpVideoAttachment;
        // A NULL attachment column makes Gson return null, leaving the Draft without a
        // VideoAttachment.
        _tmpVideoAttachment = DraftAttachmentConverter.parseAttachment(_cursor.getString(_cursorIndexOfVideoAttachment));
        _item.setVideoAttachment(_tmpVideoAttachment);
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
