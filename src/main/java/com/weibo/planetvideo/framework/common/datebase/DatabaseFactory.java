/*
 * Supplies Room databases by class and file name; RoomDatabaseFactory reads the extra boolean as
 * enabling destructive fallback.
 */
package com.weibo.planetvideo.framework.common.datebase;

import androidx.room.migration.Migration;

public interface DatabaseFactory {
    <T extends AppDatabase> T getDatabase(Class<T> clazz, String dbName, Migration... migrations);

    <T extends AppDatabase> T getDatabase(Class<T> clazz, String dbName, boolean safe, Migration... migrations);
}
