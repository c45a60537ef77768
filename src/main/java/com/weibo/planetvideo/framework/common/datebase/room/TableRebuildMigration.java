/*
 * Rebuilds each table that a subclass names. For each one, the rows are copied to a NAME_TEMP
 * backup, the table is dropped and recreated by the subclass, the backup's rows are read into
 * memory and inserted back, and the backup is dropped. Subclasses supply the table list and the
 * new schema, and the copy and restore steps are shared.
 */
package com.weibo.planetvideo.framework.common.datebase.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 重建表的迁移方式
 */
public abstract class TableRebuildMigration extends Migration {
    public TableRebuildMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * The order per table matters: the backup must exist before the drop, and the new table must
     * exist before restore inserts into it. Tables are handled one at a time, so each backup is
     * gone before the next table starts.
     */
    @Override
    public void migrate(SupportSQLiteDatabase database) {
        //获取需要迁移的表名
        String[] tableNames = getTableNames();
        // A null or empty list leaves the database unchanged.
        if (tableNames == null || tableNames.length == 0) {
            return;
        }

        //逐个表重建
        for (String tableName : tableNames) {
            //备份表
            backupTable(database, tableName);

            //删除表及表上建立的所有索引
            dropTable(database, tableName);

            //创建新表结构
            createTable(database, tableName);

            //迁移数据
            restoreTable(database, tableName);

            //删除备份表
            dropBackupTable(database, tableName);
        }
    }

    /**
     * 返回需要迁移的表名
     *
     * @return 表名
     */
    protected abstract String[] getTableNames();

    /**
     * Must create tableName with its new schema. Every column of the old table must exist in it,
     * and any new NOT NULL column needs a default, or the inserts during restore fail.
     */
    protected abstract void createTable(SupportSQLiteDatabase database, String tableName);

    /**
     * 通过创建备份表方式备份数据，备份表名称：原表名_TEMP
     *
     * @param database  数据库核心引擎类，提供操作数据库API
     * @param tableName 需要备份的原表名
     */
    protected void backupTable(@NonNull SupportSQLiteDatabase database,
                               @NonNull String tableName) {
        // dropBackupTable and restoreTable derive the same _TEMP suffix, and all three must agree.
        // CREATE TABLE AS SELECT copies data and column names but no keys, constraints or indexes.
        String backupTableName = tableName.concat("_TEMP");
        //删除可能存在的备份表
        database.execSQL(
                "DROP TABLE IF EXISTS " + backupTableName);

        //创建备份表
        database.execSQL("CREATE TABLE "
                + backupTableName
                + " AS SELECT * FROM "
                + tableName
                + ";");
    }

    /**
     * 删除备份表
     *
     * @param database  数据库核心引擎类，提供操作数据库API
     * @param tableName 需要删除备份表的原表名
     */
    protected void dropBackupTable(SupportSQLiteDatabase database, String tableName) {
        String backupTableName = tableName.concat("_TEMP");
        database.execSQL(
                "DROP TABLE IF EXISTS " + backupTableName);
    }

    /**
     * 删除原表
     *
     * @param database  数据库核心引擎类，提供操作数据库API
     * @param tableName 需要删除的表名
     */
    protected void dropTable(@NonNull SupportSQLiteDatabase database, @NonNull String tableName) {
        // In SQLite, dropping a table also drops its indexes, so createTable must recreate any
        // index it needs.
        database.execSQL(
                "DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * 从备份表中恢复数据
     *
     * @param database  数据库核心引擎类，提供操作数据库API
     * @param tableName 需要恢复数据的表名
     */
    protected void restoreTable(@NonNull SupportSQLiteDatabase database,
                                @NonNull String tableName) {
        //拷贝数据
        List<ContentValues> allRows = readRows(database,
                tableName.concat("_TEMP"));
        //拷贝数据到新表之中
        insertRows(database, tableName, allRows);
    }

    /**
     * 将表中的数据拷贝到内存中
     *
     * @param database  数据库核心引擎类，提供操作数据库API
     * @param tableName 需要拷贝的原表名
     * @return 原表中的数据
     */
    private List<ContentValues> readRows(@NonNull SupportSQLiteDatabase database,
                                         @NonNull String tableName) {
        List<ContentValues> allRows = new ArrayList<>();
        String query = "SELECT * FROM " + tableName;
        // All rows are loaded into memory at once, so memory use grows with table size.
        Cursor cursor = database.query(query);
        if (cursor == null) {
            return allRows;
        }
        // An empty table closes the cursor and yields an empty list, so nothing is inserted.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return allRows;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentValues values = rowToValues(cursor);
            allRows.add(values);
            cursor.moveToNext();
        }
        cursor.close();
        return allRows;
    }

    /**
     * 将cursor当前行的数据拷贝到字段影射表之中
     *
     * @param cursor 数据游标
     * @return 字段影射表
     */
    private ContentValues rowToValues(Cursor cursor) {
        ContentValues values = new ContentValues();
        int count = cursor.getColumnCount();
        for (int i = 0; i < count; i++) {
            String columnName = cursor.getColumnName(i);

            // Each cell is copied by its stored SQLite type: INTEGER as Long, REAL as Double, TEXT
            // as String and BLOB as a byte array. NULL falls to the default branch, where
            // getString returns null, so the column is written back as NULL.
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_STRING:
                    values.put(columnName, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(columnName, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(columnName, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(columnName, cursor.getBlob(i));
                    break;
                default:
                    values.put(columnName, cursor.getString(i));
                    break;
            }
        }
        return values;
    }

    /**
     * 将字段影射表的数据插入到目标表之中
     *
     * @param database  数据库核心引擎类，提供操作数据库API
     * @param tableName 目标表名
     * @param allRows   需要插入目标表中的数据
     */
    private void insertRows(SupportSQLiteDatabase database, String tableName,
                            List<ContentValues> allRows) {
        for (ContentValues values : allRows) {
            // With CONFLICT_REPLACE, a row whose key already exists in the new table replaces that
            // row instead of failing.
            database.insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, values);
        }
    }

}
