/*
 * Draft storage contract: insert one draft, delete one by id, and list them all.
 */
package com.weibo.planetvideo.composer.send.data.db;

import com.weibo.planetvideo.composer.send.data.Draft;

import java.util.List;

public interface DraftDao {

    void insertDraft(Draft draft);

    void deleteDraft(String fid);

    List<Draft> getAllDrafts();

}
