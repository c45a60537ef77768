/*
 * Implements FileChunkDao on a Room database, storing FileChunkInfo rows in the file_chunk table
 * keyed by filePath. The constructor builds three statement adapters once, one each for insert,
 * delete and update. Each write method runs its adapter inside its own transaction and commits
 * only if the adapter returns without throwing. findByFilePath reads at most one row back into a
 * new FileChunkInfo through a pooled query. Every adapter and query goes through the same
 * RoomDatabase, so all of them read and write the same file_chunk table.
 */
package com.weibo.planetvideo.composer.send.upload.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weibo.planetvideo.composer.send.upload.FileChunkInfo;

public final class FileChunkDaoImpl implements FileChunkDao {
  /**
   * Database passed to every adapter; the write methods also use it to open and close their
   * transactions.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for each insert; it binds all 17 columns in the column order of its
   * INSERT statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFileChunkInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileChunkInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFileChunkInfo;

  public FileChunkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileChunkInfo = new EntityInsertionAdapter<FileChunkInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means inserting a filePath that already has a row violates the primary key and
        // throws, instead of replacing the row. Callers that may already have a row must use
        // update or delete it first.
        return "INSERT OR ABORT INTO `file_chunk`(`uid`,`filePath`,`fileMd5`,`displayName`,`fileType`,`fileToken`,`chunkSize`,`chunkTotalCount`,`currentChunkIndex`,`uploadHost`,`checkHost`,`mergeHost`,`byPass`,`urlTag`,`concurrentCount`,`idc`,`storedOffset`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileChunkInfo value) {
        // Each text field binds SQL NULL when its getter returns null, so absent values are stored
        // as NULL rather than passed to bindString.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        // filePath is the primary key and its column is NOT NULL, so an item with a null path
        // makes the insert fail and throw.
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        if (value.getFileMd5() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileMd5());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileType());
        }
        if (value.getFileToken() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileToken());
        }
        // Numeric fields are always bound with bindLong. Positions 7 to 9 follow the column list:
        // chunkSize, chunkTotalCount, currentChunkIndex.
        stmt.bindLong(7, value.getChunkSize());
        stmt.bindLong(8, value.getChunkTotalCount());
        stmt.bindLong(9, value.getCurrentChunkIndex());
        if (value.getUploadHost() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUploadHost());
        }
        if (value.getCheckHost() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCheckHost());
        }
        if (value.getMergeHost() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMergeHost());
        }
        if (value.getByPass() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getByPass());
        }
        if (value.getUrlTag() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUrlTag());
        }
        stmt.bindLong(15, value.getConcurrentCount());
        if (value.getIdc() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getIdc());
        }
        // storedOffset is bound as a long, but findByFilePath reads it back with getInt, so only
        // values within int range come back unchanged.
        stmt.bindLong(17, value.getStoredOffset());
      }
    };
    // Deletes by primary key only; every field of the item except filePath is ignored, so an item
    // holding just the right path is enough.
    this.__deletionAdapterOfFileChunkInfo = new EntityDeletionOrUpdateAdapter<FileChunkInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `file_chunk` WHERE `filePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileChunkInfo value) {
        if (value.getFilePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFilePath());
        }
      }
    };
    // Rewrites every column of the row whose filePath matches; placeholders 1 to 17 are the new
    // values and 18 is the WHERE key.
    this.__updateAdapterOfFileChunkInfo = new EntityDeletionOrUpdateAdapter<FileChunkInfo>(__db) {
      @Override
      public String createQuery() {
        // If no row has that filePath, nothing changes and no error is raised. Update never
        // inserts a missing row.
        return "UPDATE OR ABORT `file_chunk` SET `uid` = ?,`filePath` = ?,`fileMd5` = ?,`displayName` = ?,`fileType` = ?,`fileToken` = ?,`chunkSize` = ?,`chunkTotalCount` = ?,`currentChunkIndex` = ?,`uploadHost` = ?,`checkHost` = ?,`mergeHost` = ?,`byPass` = ?,`urlTag` = ?,`concurrentCount` = ?,`idc` = ?,`storedOffset` = ? WHERE `filePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileChunkInfo value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        if (value.getFileMd5() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileMd5());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileType());
        }
        if (value.getFileToken() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileToken());
        }
        stmt.bindLong(7, value.getChunkSize());
        stmt.bindLong(8, value.getChunkTotalCount());
        stmt.bindLong(9, value.getCurrentChunkIndex());
        if (value.getUploadHost() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUploadHost());
        }
        if (value.getCheckHost() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCheckHost());
        }
        if (value.getMergeHost() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMergeHost());
        }
        if (value.getByPass() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getByPass());
        }
        if (value.getUrlTag() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUrlTag());
        }
        stmt.bindLong(15, value.getConcurrentCount());
        if (value.getIdc() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getIdc());
        }
        stmt.bindLong(17, value.getStoredOffset());
        // The key is bound a second time for the WHERE clause, using the same getter as position
        // 2. The SET and WHERE values are therefore always equal, so update cannot move a row to a
        // new path.
        if (value.getFilePath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getFilePath());
        }
      }
    };
  }

  /**
   * If the adapter throws, setTransactionSuccessful is skipped, and endTransaction in finally
   * rolls back before the exception propagates.
   */
  @Override
  public void insert(FileChunkInfo item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileChunkInfo.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The row count from handle is dropped, so deleting a path that has no row is silent.
   */
  @Override
  public void delete(FileChunkInfo item) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFileChunkInfo.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A missing row is not an error here: handle affects zero rows and the call returns normally, so
   * callers cannot tell from this method whether anything was written.
   */
  @Override
  public void update(FileChunkInfo item) {
    __db.beginTransaction();
    try {
      __updateAdapterOfFileChunkInfo.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row for the path, or null when none exists. filePath is the primary key, so at
   * most one row matches and only the first is read.
   */
  @Override
  public FileChunkInfo findByFilePath(String path) {
    final String _sql = "SELECT * FROM file_chunk where filePath = ?";
    // Borrows a pooled statement with one argument slot; it is released in finally so the pool can
    // reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path binds NULL, and filePath = NULL matches no row in SQL, so null input always
    // returns null.
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before reading; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileMd5 = _cursor.getColumnIndexOrThrow("fileMd5");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfFileToken = _cursor.getColumnIndexOrThrow("fileToken");
      final int _cursorIndexOfChunkSize = _cursor.getColumnIndexOrThrow("chunkSize");
      final int _cursorIndexOfChunkTotalCount = _cursor.getColumnIndexOrThrow("chunkTotalCount");
      final int _cursorIndexOfCurrentChunkIndex = _cursor.getColumnIndexOrThrow("currentChunkIndex");
      final int _cursorIndexOfUploadHost = _cursor.getColumnIndexOrThrow("uploadHost");
      final int _cursorIndexOfCheckHost = _cursor.getColumnIndexOrThrow("checkHost");
      final int _cursorIndexOfMergeHost = _cursor.getColumnIndexOrThrow("mergeHost");
      final int _cursorIndexOfByPass = _cursor.getColumnIndexOrThrow("byPass");
      final int _cursorIndexOfUrlTag = _cursor.getColumnIndexOrThrow("urlTag");
      final int _cursorIndexOfConcurrentCount = _cursor.getColumnIndexOrThrow("concurrentCount");
      final int _cursorIndexOfIdc = _cursor.getColumnIndexOrThrow("idc");
      final int _cursorIndexOfStoredOffset = _cursor.getColumnIndexOrThrow("storedOffset");
      final FileChunkInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new FileChunkInfo();
        _result.setUid(_cursor.getString(_cursorIndexOfUid));
        _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _result.setFileMd5(_cursor.getString(_cursorIndexOfFileMd5));
        _result.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
        _result.setFileType(_cursor.getString(_cursorIndexOfFileType));
        _result.setFileToken(_cursor.getString(_cursorIndexOfFileToken));
        // Integer columns are read with getInt, which narrows each stored value to 32 bits.
        _result.setChunkSize(_cursor.getInt(_cursorIndexOfChunkSize));
        _result.setChunkTotalCount(_cursor.getInt(_cursorIndexOfChunkTotalCount));
        _result.setCurrentChunkIndex(_cursor.getInt(_cursorIndexOfCurrentChunkIndex));
        _result.setUploadHost(_cursor.getString(_cursorIndexOfUploadHost));
        _result.setCheckHost(_cursor.getString(_cursorIndexOfCheckHost));
        _result.setMergeHost(_cursor.getString(_cursorIndexOfMergeHost));
        _result.setByPass(_cursor.getString(_cursorIndexOfByPass));
        _result.setUrlTag(_cursor.getString(_cursorIndexOfUrlTag));
        _result.setConcurrentCount(_cursor.getInt(_cursorIndexOfConcurrentCount));
        _result.setIdc(_cursor.getString(_cursorIndexOfIdc));
        _result.setStoredOffset(_cursor.getInt(_cursorIndexOfStoredOffset));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, on both the return path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
