/*
 * Declares the persistence operations for FileChunkInfo records: insert, delete, update, and a
 * single-row lookup by file path.
 */
package com.weibo.planetvideo.composer.send.upload.db;

import com.weibo.planetvideo.composer.send.upload.FileChunkInfo;

public interface FileChunkDao {

    void insert(FileChunkInfo item);

    void delete(FileChunkInfo item);

    void update(FileChunkInfo item);

    FileChunkInfo findByFilePath(String path);
}
