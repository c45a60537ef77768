package com.weibo.planet.framework.account.datasource;

import com.weibo.planet.framework.common.datebase.AppDatabase;

/**
 * Room database that holds the user table; AccountDao is its only accessor.
 */
public abstract class AccountDataBase extends AppDatabase {
    public abstract AccountDao getAccountDao();
}
