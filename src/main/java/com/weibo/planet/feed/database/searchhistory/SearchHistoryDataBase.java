/*
 * Abstract database that gives access to search history through a single SearchDao getter.
 */
package com.weibo.planet.feed.database.searchhistory;

import com.weibo.planet.framework.common.datebase.AppDatabase;

public abstract class SearchHistoryDataBase extends AppDatabase {
    public abstract SearchDao getSearchDao();
}
