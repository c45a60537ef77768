/*
 * Room-style implementation of SearchHistoryDao over the searchData table of the given
 * RoomDatabase. The constructor prepares an insertion adapter and a shared DELETE statement once.
 * insert and deleteAll each run inside a database transaction. getAll runs a select ordered newest
 * first and maps each cursor row into a SearchData. Because the insert uses INSERT OR REPLACE and
 * searchKey is the table's primary key, adding an existing key replaces its row with the new date.
 */
package com.weibo.planetvideo.feed.database.searchhistory;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weibo.planetvideo.feed.model.SearchData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SearchHistoryDaoImpl implements SearchHistoryDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfSearchData;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public SearchHistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchData = new EntityInsertionAdapter<SearchData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `searchData`(`searchKey`,`date`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchData value) {
                // Bind indexes are 1-based and follow the column order in the INSERT: 1 is
                // searchKey, 2 is date.
                if (value.searchKey == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.searchKey);
                }
                stmt.bindLong(2, value.date);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM searchData";
                return _query;
            }
        };
    }

    @Override
    public void insert(SearchData searchData) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfSearchData.insert(searchData);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after the
        // transaction ends, so the shared statement is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<SearchData> getAll() {
        final String _sql = "select * from searchData order by date desc";
        // The query has no bind arguments, hence zero.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfSearchKey = _cursor.getColumnIndexOrThrow("searchKey");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            // The list is presized to the row count; an empty table yields an empty list, never
            // null.
            final List<SearchData> _result = new ArrayList<SearchData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchData _item;
                _item = new SearchData();
                _item.searchKey = _cursor.getString(_cursorIndexOfSearchKey);
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released on every path, including a failed
            // column lookup.
            _cursor.close();
            _statement.release();
        }
    }
}
