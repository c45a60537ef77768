package com.weibo.planet.framework.account.datasource;

import com.weibo.planet.framework.common.datebase.AppDatabase;

/**
 * Room database that holds the user table; UserListDao is its only accessor.
 */
public abstract class UserListDataBase extends AppDatabase {
    public abstract UserListDao getUserListDao();
}
