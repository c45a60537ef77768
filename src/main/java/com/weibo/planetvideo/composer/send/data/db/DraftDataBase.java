/*
 * Declares a database whose one DAO accessor returns the draft DAO.
 */
package com.weibo.planetvideo.composer.send.data.db;

import com.weibo.planetvideo.framework.common.datebase.AppDatabase;

/**
 * 草稿信息存储
 */

public abstract class DraftDataBase extends AppDatabase {

    public abstract DraftDao draftDao();

}
