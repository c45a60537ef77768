/*
 * Declares the operations on the video_download_record table: insert, single and batch delete,
 * update, and a lookup of all records for one user id.
 */
package com.weibo.planetvideo.download.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.weibo.planetvideo.download.model.VideoDownloadRecord;

import java.util.List;

@Dao
public interface VideoDownloadRecordDao {
    /**
     * ABORT makes inserting an id that already exists throw instead of replacing the row; the
     * returned long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(VideoDownloadRecord record);

    @Delete
    void deleteAll(List<VideoDownloadRecord> records);

    @Delete
    void delete(VideoDownloadRecord record);


    @Update(onConflict = OnConflictStrategy.ABORT)
    int update(VideoDownloadRecord record);


    /**
     * A null userId matches no rows, because uid = NULL is never true in SQL.
     */
    @Query("SELECT * FROM video_download_record WHERE uid = :userId ")
    List<VideoDownloadRecord> queryByUid(String userId);
}
