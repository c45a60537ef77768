package com.weibo.planetvideo.framework.account.datasource;

import com.weibo.planetvideo.framework.common.datebase.AppDatabase;

/**
 * Room database that holds the user table; UserDao is its only accessor.
 */
public abstract class AccountDataBase extends AppDatabase {
    public abstract UserDao userDao();
}
