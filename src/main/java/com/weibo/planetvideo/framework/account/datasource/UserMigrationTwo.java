/*
 * Supplies the inherited TableRebuildMigration with a rebuild of the single `user` table for its
 * version range. Unlike UserMigrationOne, the schema adds portrait_url and user_info_str TEXT
 * columns, which makes its sixteen columns match exactly the ones RoomUserDao binds and reads.
 */
package com.weibo.planetvideo.framework.account.datasource;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.weibo.planetvideo.framework.common.datebase.room.TableRebuildMigration;

public class UserMigrationTwo extends TableRebuildMigration {

    public UserMigrationTwo(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    protected String[] getTableNames() {
        return new String[] {"user"};
    }


    @Override
    protected void createTable(SupportSQLiteDatabase database, String tableName) {
        // tableName is ignored: the statement always creates `user`, the one name listed above,
        // with uid as a NOT NULL primary key.
        database.execSQL("CREATE TABLE IF NOT EXISTS `user` (`uid` TEXT NOT NULL, `gsid` TEXT, `goto_scheme` TEXT, `fastregist_callback_scheme` TEXT, `aid` TEXT, `name` TEXT, `pass` TEXT, `screen_name` TEXT, `portrait_url` TEXT, `user_info_str` TEXT,`userState` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `cookie` TEXT, `oauth_token` TEXT, `oauth_token_secret` TEXT, `oauth2` TEXT, PRIMARY KEY(`uid`))");
    }
}
