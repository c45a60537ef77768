package com.weibo.planetvideo.framework.account.datasource;

import com.weibo.planetvideo.framework.common.datebase.AppDatabase;

/**
 * Room database that holds the user table; UserDao2 is its only accessor.
 */
public abstract class UserListDataBase extends AppDatabase {
    public abstract UserDao2 userListDao();
}
