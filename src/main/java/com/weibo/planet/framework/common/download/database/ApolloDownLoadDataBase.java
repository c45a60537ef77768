/*
 * Room database for download records; its only accessor, getDownLoadDao, hands out the
 * DownLoadDao.
 */
package com.weibo.planet.framework.common.download.database;

import com.weibo.planet.framework.common.datebase.AppDatabase;

public abstract class ApolloDownLoadDataBase extends AppDatabase {

    public abstract DownLoadDao getDownLoadDao();

}
