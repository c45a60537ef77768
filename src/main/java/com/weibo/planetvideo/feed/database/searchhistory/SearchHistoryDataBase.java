/*
 * Room database type whose only added member hands out the search-history DAO.
 */
package com.weibo.planetvideo.feed.database.searchhistory;

import com.weibo.planetvideo.framework.common.datebase.AppDatabase;

public abstract class SearchHistoryDataBase extends AppDatabase {
    public abstract SearchHistoryDao searchDao();
}
