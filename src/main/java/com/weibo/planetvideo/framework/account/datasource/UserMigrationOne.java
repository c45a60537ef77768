/*
 * Supplies the inherited TableRebuildMigration with a rebuild of the single `user` table for the
 * version range given to the constructor. The schema is keyed on uid but has no portrait_url or
 * user_info_str column, both of which RoomUserDao reads and writes.
 */
package com.weibo.planetvideo.framework.account.datasource;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.weibo.planetvideo.framework.common.datebase.room.TableRebuildMigration;

public class UserMigrationOne extends TableRebuildMigration {

    public UserMigrationOne(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    protected String[] getTableNames() {
        return new String[] {"user"};
    }


    @Override
    protected void createTable(SupportSQLiteDatabase database, String tableName) {
        // tableName is not used here: the SQL always creates `user`, which is the only name
        // getTableNames returns.
        database.execSQL("CREATE TABLE IF NOT EXISTS `user` (`uid` TEXT NOT NULL, `gsid` TEXT, `goto_scheme` TEXT, `fastregist_callback_scheme` TEXT, `aid` TEXT, `name` TEXT, `pass` TEXT, `screen_name` TEXT, `userState` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `cookie` TEXT, `oauth_token` TEXT, `oauth_token_secret` TEXT, `oauth2` TEXT, PRIMARY KEY(`uid`))");
    }
}
