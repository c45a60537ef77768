/*
 * Static persistence helper for download records, backed by the VideoDownloadRecordDao of the
 * "video_download_record" database, which is fetched from the app's DatabaseFactory service on
 * every call. setUserId must run before queryRecords, because queries filter by that stored user
 * id; DownloadTaskManager sets it in its constructor.
 */
package com.weibo.planetvideo.download.manager;

import com.weibo.planetvideo.download.db.VideoDownloadRecordDao;
import com.weibo.planetvideo.download.db.VideoDownloadRecordDataBase;
import com.weibo.planetvideo.download.model.VideoDownloadRecord;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.datebase.DatabaseFactory;

import java.util.List;

class DownloadRecordStore {
    private static String userId;

    public static void setUserId(String userId) {
        DownloadRecordStore.userId = userId;
    }

    public static void insertRecord(VideoDownloadRecord record) {
        VideoDownloadRecordDao dao = getDao();
        // The DAO's insert result is cast to int and written back into the record, so later update
        // and delete calls address the same row.
        record.id = (int) dao.insert(record);
    }

    public static List<VideoDownloadRecord> queryRecords() {
        VideoDownloadRecordDao dao = getDao();
        return dao.queryByUid(userId);
    }

    public static void saveRecords(List<VideoDownloadRecord> records) {
        VideoDownloadRecordDao dao = getDao();
        // Deletes every record in the list; DownloadTaskManager.deleteTasks uses it to drop the
        // rows of deleted tasks.
        dao.deleteAll(records);
    }

    public static void deleteRecord(VideoDownloadRecord record) {
        VideoDownloadRecordDao dao = getDao();
        dao.delete(record);
    }

    public static void updateRecord(VideoDownloadRecord record) {
        VideoDownloadRecordDao dao = getDao();
        dao.update(record);
    }

    private static VideoDownloadRecordDao getDao() {
        return AppCore.getInstance().getService(DatabaseFactory.class)
                .getDatabase(VideoDownloadRecordDataBase.class, "video_download_record")
                .getVideoDownloadRecordDao();
    }
}
