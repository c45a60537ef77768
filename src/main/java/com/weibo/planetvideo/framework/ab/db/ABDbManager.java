/*
 * Keeps AB test config values as string pairs in a SQLite database of its own, reached through one
 * lazily created shared instance. get and put open the database on demand through the helper,
 * which runs onCreate to build the single table the first time the file is opened.
 */
package com.weibo.planetvideo.framework.ab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weibo.planetvideo.framework.utils.AppHelper;

/**
 * Key-value store of AB test configs in their own database.
 */
public class ABDbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "abtest.db";
    private static final String TABLE = "ab_config";
    private static ABDbManager instance;

    private ABDbManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two helpers over the same
     * file.
     */
    public static synchronized ABDbManager getInstance() {
        if (instance == null) {
            instance = new ABDbManager(AppHelper.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key column is the primary key, which is what lets put replace an existing row
        // instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (`key` TEXT PRIMARY KEY, `value` TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null for a key never stored.
     */
    public synchronized String get(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "`key` = ?",
                new String[]{key}, null, null, null);
        try {
            // An empty cursor, meaning the key was never stored, yields null, and the finally
            // block closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE removes the row that already has this key and inserts the new one, so
        // put("a","1") followed by put("a","2") leaves one row holding "2".
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
