/*
 * Shared abstract Room database base that ApolloDownLoadDataBase extends.
 */
package com.weibo.planet.framework.common.datebase;

import android.arch.persistence.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
}
