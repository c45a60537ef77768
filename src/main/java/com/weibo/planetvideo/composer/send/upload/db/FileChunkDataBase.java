/*
 * Abstract database that hands out the FileChunkDao used for file_chunk records.
 */
package com.weibo.planetvideo.composer.send.upload.db;

import com.weibo.planetvideo.framework.common.datebase.AppDatabase;

public abstract class FileChunkDataBase extends AppDatabase {

    public abstract FileChunkDao getFileChunkDao();
}
