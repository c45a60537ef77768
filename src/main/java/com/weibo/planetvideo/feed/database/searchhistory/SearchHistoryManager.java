/*
 * Static facade over the searchData database obtained from the app's DatabaseFactory. It records a
 * search key with the current time, returns at most the 50 newest entries, and clears all history.
 */
package com.weibo.planetvideo.feed.database.searchhistory;

import com.weibo.planetvideo.feed.model.SearchData;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.datebase.DatabaseFactory;

import java.util.ArrayList;

public class SearchHistoryManager {

    public static ArrayList<SearchData> getRecent() {
        // The cast relies on getAll returning an ArrayList, as SearchHistoryDaoImpl does.
        ArrayList<SearchData> all = (ArrayList<SearchData>) AppCore.getInstance().getService(DatabaseFactory.class).getDatabase(SearchHistoryDataBase.class, "searchData").searchDao().getAll();
        //进行数量限制
        //查询结果已经按照日期降序排列
        if (all != null && all.size() > 50) {
            // Example: 73 stored rows give a new list of rows 0 to 49, which are the 50 newest.
            ArrayList<SearchData> list = new ArrayList<>();
            for (int i = 0; i < 50; i++) {
                list.add(all.get(i));
            }

            return list;
        }
        return all;
    }

    public static void add(String searchKey) {
        SearchData data = new SearchData();
        // Re-adding an existing key refreshes its date through the DAO's replace-on-conflict
        // insert.
        data.date = System.currentTimeMillis();
        data.searchKey = searchKey;
        AppCore.getInstance().getService(DatabaseFactory.class).getDatabase(SearchHistoryDataBase.class, "searchData").searchDao().insert(data);
    }

    public static void clear() {
        AppCore.getInstance().getService(DatabaseFactory.class).getDatabase(SearchHistoryDataBase.class, "searchData").searchDao().deleteAll();
    }
}
