/*
 * Abstract database type that exposes the download-record DAO.
 */
package com.weibo.planetvideo.download.db;

import com.weibo.planetvideo.framework.common.datebase.AppDatabase;

public abstract class VideoDownloadRecordDataBase extends AppDatabase {

    public abstract VideoDownloadRecordDao getVideoDownloadRecordDao();
}
