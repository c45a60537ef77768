/*
 * Abstract database type that adds a single DraftDao accessor to AppDatabase.
 */
package com.weibo.planet.composer.send.data.db;

import com.weibo.planet.framework.common.datebase.AppDatabase;

public abstract class DraftDataBase extends AppDatabase {
    public abstract DraftDao getDraftDao();
}
