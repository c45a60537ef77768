/*
 * Data-access contract for stored searches: read all of them, insert one, or clear the table.
 */
package com.weibo.planetvideo.feed.database.searchhistory;

import com.weibo.planetvideo.feed.model.SearchData;

import java.util.List;

public interface SearchHistoryDao {

    List<SearchData> getAll();

    void insert(SearchData searchData);


    void deleteAll();
}
