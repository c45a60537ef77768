/*
 * Room database for download records that exposes its single DAO.
 */
package com.weibo.planetvideo.framework.common.download.database;

import com.weibo.planetvideo.framework.common.datebase.AppDatabase;

public abstract class ApolloDownLoadDataBase extends AppDatabase {
    public abstract ApolloDownLoadInfoDao getDownloadDao();
}
