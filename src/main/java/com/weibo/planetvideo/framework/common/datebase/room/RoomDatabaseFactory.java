/*
 * Builds Room databases on demand and caches one instance per database name in a map, so later
 * requests for a name reuse the first instance. The three-argument call always allows destructive
 * fallback.
 */
package com.weibo.planetvideo.framework.common.datebase.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.datebase.AppDatabase;
import com.weibo.planetvideo.framework.common.datebase.DatabaseFactory;

import java.util.HashMap;
import java.util.Map;

public class RoomDatabaseFactory implements DatabaseFactory {

    private Map<String, AppDatabase> databases = new HashMap<>();

    private Context context;

    public RoomDatabaseFactory(Context context) {
        this.context = context;
    }

    /**
     * 创建数据库
     *
     * @param clazz            数据库类型
     * @param dbName           数据库名称
     * @param migrations       迁移表定义数组
     * @return 数据库实例
     */
    @Override
    public synchronized <T extends AppDatabase> T getDatabase(Class<T> clazz, String dbName, Migration... migrations) {
        // Holds this factory's lock while delegating with destructive set to true.
        return getDatabase(clazz, dbName, true, migrations);
    }

    @Override
    public <T extends AppDatabase> T getDatabase(Class<T> clazz, String dbName, boolean destructive, Migration... migrations) {
        // A name already in the map returns the cached instance, whatever class, migrations or
        // flag are passed now. Each name must stay tied to one class, or the unchecked cast fails
        // where the caller uses the result.
        if (!databases.containsKey(dbName) || databases.get(dbName) == null) {
            AppDatabase appDatabase = null;
            RoomDatabase.Builder<? extends AppDatabase> builder = Room
                    .databaseBuilder(BaseApp.getApp(), clazz, dbName)
                    .addMigrations(migrations).allowMainThreadQueries();
            if(destructive) {
                builder.fallbackToDestructiveMigration();
            }
            appDatabase = builder.build();
            databases.put(dbName, appDatabase);
        }
        return (T) databases.get(dbName);
    }
}
