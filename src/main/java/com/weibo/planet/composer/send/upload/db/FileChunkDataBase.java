/*
 * Abstract database type whose only added member returns the FileChunkDao, leaving the concrete
 * subclass to supply it.
 */
package com.weibo.planet.composer.send.upload.db;

import com.weibo.planet.framework.common.datebase.AppDatabase;

public abstract class FileChunkDataBase extends AppDatabase{

    public abstract FileChunkDao getFileChunkDao();

}
