/*
 * Room entity for one row of video_download_record; each public field maps to the column named in
 * its ColumnInfo, and the DAO reads and writes these fields directly.
 */
package com.weibo.planetvideo.download.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "video_download_record")
public class VideoDownloadRecord {
    /**
     * Leaving id at 0 lets the insert assign a new id; the DAO returns that id from insert.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    @ColumnInfo(name = "uid")
    public String userId;

    @ColumnInfo(name = "mid")
    public String mediaId;

    @ColumnInfo(name = "createTime")
    public long createTime;
    @ColumnInfo(name = "finishTime")
    public long finishTime;

    @ColumnInfo(name = "key")
    public String downloadKey;
    @ColumnInfo(name = "state")
    public int state;
    @ColumnInfo(name = "downloadedSize")
    public long downloadedSize;
    @ColumnInfo(name = "totalSize")
    public long totalSize;

    @ColumnInfo(name = "quality")
    public String quality;

    @ColumnInfo(name = "videoInfo")
    public String videoInfo;

    /**
     * Stored as INTEGER 1 or 0.
     */
    @ColumnInfo(name = "allowMobile")
    public boolean allowMobile;
}
