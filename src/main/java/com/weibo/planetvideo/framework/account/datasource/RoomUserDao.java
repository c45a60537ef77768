/*
 * Stores and loads User records in the `user` table of a Room database using hand-written SQL,
 * with one column per User field. The constructor builds three statement adapters:
 * insert-or-replace, delete by uid, and update by uid. The three write methods each run exactly
 * one of these adapters inside a transaction. The four read methods each run a fixed SELECT, look
 * up all sixteen column positions by name, and copy the rows into new User objects, turning the
 * cookie and oauth2 columns back from JSON text. All seven methods first assert that the caller is
 * not inside a suspending Room transaction.
 */
package com.weibo.planetvideo.framework.account.datasource;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weibo.planetvideo.framework.account.model.User;

import java.util.ArrayList;
import java.util.List;

public final class RoomUserDao implements UserDao {
    /**
     * Database that opens and ends the transactions and runs every statement and query in this
     * class.
     */
    private final RoomDatabase database;
    /**
     * Writes a whole row with INSERT OR REPLACE; only saveUser calls it.
     */
    private final EntityInsertionAdapter<User> insertionAdapter;
    /**
     * Deletes the row matching the entity's uid; only setCurrentUser calls it.
     */
    private final EntityDeletionOrUpdateAdapter<User> deletionAdapter;
    /**
     * Rewrites every column of the row whose uid matches the entity's uid; only saveUsers calls
     * it.
     */
    private final EntityDeletionOrUpdateAdapter<User> updateAdapter;
    /**
     * Builds all three adapters on the same database once, so each write method reuses a ready
     * statement instead of assembling SQL on every call.
     */
    public RoomUserDao(RoomDatabase boxStoreDatabase) {
        this.database = boxStoreDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<User>(boxStoreDatabase) {
            // Placeholders 1 to 16 follow this column list, and bind must fill them in the same
            // order. OR REPLACE means that if a row with the same primary key (uid in the
            // migration schemas) already exists, it is dropped and the new row takes its place.
            // Saving the same uid twice therefore leaves one row holding the latest values.
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `user` (`pass`,`uid`,`gsid`,`goto_scheme`,`fastregist_callback_scheme`,`aid`,`name`,`screen_name`,`portrait_url`,`user_info_str`,`userState`,`userType`,`cookie`,`oauth_token`,`oauth_token_secret`,`oauth2`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder indexes are 1-based and match the column list above. Reordering one
            // without the other shifts every later value into the wrong column.
            @Override
            public void bind(SupportSQLiteStatement state, User entity) {
                // pass is read as a field, while the other values go through getters. Each
                // nullable text value goes through bindNull when it is null, because Android's
                // bindString rejects null.
                if (entity.pass == null) {
                    state.bindNull(1);
                } else {
                    state.bindString(1, entity.pass);
                }
                if (entity.getUid() == null) {
                    state.bindNull(2);
                } else {
                    state.bindString(2, entity.getUid());
                }
                if (entity.getGsid() == null) {
                    state.bindNull(3);
                } else {
                    state.bindString(3, entity.getGsid());
                }
                if (entity.getGoto_scheme() == null) {
                    state.bindNull(4);
                } else {
                    state.bindString(4, entity.getGoto_scheme());
                }
                if (entity.getFastregist_callback_scheme() == null) {
                    state.bindNull(5);
                } else {
                    state.bindString(5, entity.getFastregist_callback_scheme());
                }
                if (entity.getAid() == null) {
                    state.bindNull(6);
                } else {
                    state.bindString(6, entity.getAid());
                }
                if (entity.getName() == null) {
                    state.bindNull(7);
                } else {
                    state.bindString(7, entity.getName());
                }
                if (entity.getScreen_name() == null) {
                    state.bindNull(8);
                } else {
                    state.bindString(8, entity.getScreen_name());
                }
                if (entity.getPortrait_url() == null) {
                    state.bindNull(9);
                } else {
                    state.bindString(9, entity.getPortrait_url());
                }
                if (entity.getUserInfoStr() == null) {
                    state.bindNull(10);
                } else {
                    state.bindString(10, entity.getUserInfoStr());
                }
                // userState and userType have no null branch: the getter's value is widened to
                // long and always bound as a number, which matches the NOT NULL declared for these
                // columns in the migration schemas.
                state.bindLong(11, (long) entity.getUserState());
                state.bindLong(12, (long) entity.getUserType());
                // The cookie is stored as JSON text produced by CookieJsonConverter, and the read
                // methods turn it back with CookieJsonConverter.fromJson. A null conversion result
                // is stored as SQL NULL.
                String cookieJsonStr = CookieJsonConverter.toJson(entity.getCookie());
                if (cookieJsonStr == null) {
                    state.bindNull(13);
                } else {
                    state.bindString(13, cookieJsonStr);
                }
                if (entity.getOauth_token() == null) {
                    state.bindNull(14);
                } else {
                    state.bindString(14, entity.getOauth_token());
                }
                if (entity.getOauth_token_secret() == null) {
                    state.bindNull(15);
                } else {
                    state.bindString(15, entity.getOauth_token_secret());
                }
                // oauth2 is stored as the JSON text that OAuth2Converter.serialize produces, and
                // the read methods rebuild it with OAuth2Converter.parse. The column must keep the
                // format that JsonUtils writes and reads.
                String oauth2Str = OAuth2Converter.serialize(entity.getOauth2());
                if (oauth2Str == null) {
                    state.bindNull(16);
                } else {
                    state.bindString(16, oauth2Str);
                }
            }
        };
        // The delete touches only rows whose uid equals the bound value. With a null uid the
        // condition becomes uid = NULL, which is never true in SQL, so nothing is deleted.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<User>(boxStoreDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `user` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement state, User entity) {
                if (entity.getUid() == null) {
                    state.bindNull(1);
                } else {
                    state.bindString(1, entity.getUid());
                }
            }
        };
        // The update has sixteen SET placeholders plus the WHERE key at 17. Both the SET uid and
        // the WHERE uid come from getUid, so a row's key is never changed by this statement. OR
        // REPLACE removes any other row that a new value would collide with on a unique key. A
        // user with no existing row is not inserted; the statement simply touches zero rows.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<User>(boxStoreDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `user` SET `pass` = ?,`uid` = ?,`gsid` = ?,`goto_scheme` = ?,`fastregist_callback_scheme` = ?,`aid` = ?,`name` = ?,`screen_name` = ?,`portrait_url` = ?,`user_info_str` = ?,`userState` = ?,`userType` = ?,`cookie` = ?,`oauth_token` = ?,`oauth_token_secret` = ?,`oauth2` = ? WHERE `uid` = ?";
            }

            // Placeholders 1 to 16 repeat the insert adapter's binding order exactly. Only
            // placeholder 17, the WHERE key, is extra.
            @Override
            public void bind(SupportSQLiteStatement state, User entity) {
                if (entity.pass == null) {
                    state.bindNull(1);
                } else {
                    state.bindString(1, entity.pass);
                }
                if (entity.getUid() == null) {
                    state.bindNull(2);
                } else {
                    state.bindString(2, entity.getUid());
                }
                if (entity.getGsid() == null) {
                    state.bindNull(3);
                } else {
                    state.bindString(3, entity.getGsid());
                }
                if (entity.getGoto_scheme() == null) {
                    state.bindNull(4);
                } else {
                    state.bindString(4, entity.getGoto_scheme());
                }
                if (entity.getFastregist_callback_scheme() == null) {
                    state.bindNull(5);
                } else {
                    state.bindString(5, entity.getFastregist_callback_scheme());
                }
                if (entity.getAid() == null) {
                    state.bindNull(6);
                } else {
                    state.bindString(6, entity.getAid());
                }
                if (entity.getName() == null) {
                    state.bindNull(7);
                } else {
                    state.bindString(7, entity.getName());
                }
                if (entity.getScreen_name() == null) {
                    state.bindNull(8);
                } else {
                    state.bindString(8, entity.getScreen_name());
                }
                if (entity.getPortrait_url() == null) {
                    state.bindNull(9);
                } else {
                    state.bindString(9, entity.getPortrait_url());
                }
                if (entity.getUserInfoStr() == null) {
                    state.bindNull(10);
                } else {
                    state.bindString(10, entity.getUserInfoStr());
                }
                state.bindLong(11, (long) entity.getUserState());
                state.bindLong(12, (long) entity.getUserType());
                String cookieJsonStr = CookieJsonConverter.toJson(entity.getCookie());
                if (cookieJsonStr == null) {
                    state.bindNull(13);
                } else {
                    state.bindString(13, cookieJsonStr);
                }
                if (entity.getOauth_token() == null) {
                    state.bindNull(14);
                } else {
                    state.bindString(14, entity.getOauth_token());
                }
                if (entity.getOauth_token_secret() == null) {
                    state.bindNull(15);
                } else {
                    state.bindString(15, entity.getOauth_token_secret());
                }
                String oauth2Str = OAuth2Converter.serialize(entity.getOauth2());
                if (oauth2Str == null) {
                    state.bindNull(16);
                } else {
                    state.bindString(16, oauth2Str);
                }
                // Placeholder 17 selects which row to update. A null uid binds NULL here, which
                // matches no row.
                if (entity.getUid() == null) {
                    state.bindNull(17);
                } else {
                    state.bindString(17, entity.getUid());
                }
            }
        };
    }

    /**
     * Inserts or replaces one user row. Because the insert runs between beginTransaction and
     * setTransactionSuccessful, an exception thrown during binding or executing makes the
     * endTransaction in finally roll the write back instead of committing it.
     */
    @Override
    public void saveUser(User user) {
        // Room throws here if this thread is inside a suspending (coroutine) transaction, which
        // blocking code like this must not join.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Removes the row whose uid equals user's uid, inside its own transaction. It writes nothing
     * else, and the affected-row count returned by handle is discarded.
     */
    @Override
    public void setCurrentUser(User user) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Runs the update once for each list element inside a single transaction, so on an exception
     * none of the updates commit. Users whose uid has no row are skipped rather than inserted. An
     * empty list commits an empty transaction.
     */
    @Override
    public void saveUsers(List<User> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns every row as a new User, in whatever order SQLite yields, since the query has no
     * ORDER BY. An empty table gives an empty list, not null.
     */
    @Override
    public List<User> getAllUsers() {
        // acquire takes a query object from Room's pool, with zero bind arguments. It must be
        // handed back with release, which the finally block does together with closing the cursor,
        // even when reading a row throws.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from user", 0);
        this.database.assertNotSuspendingTransaction();
        // Runs the SELECT with no cursor copy (false) and no cancellation signal (null).
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            // Column positions are resolved by name once, before the row loop.
            // getColumnIndexOrThrow throws if a column is missing; for example, a table built from
            // UserMigrationOne's schema has no portrait_url, so this lookup would fail.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "pass");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "gsid");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "goto_scheme");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "fastregist_callback_scheme");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "aid");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "screen_name");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "portrait_url");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "user_info_str");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "userState");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "userType");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "cookie");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "oauth_token");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "oauth_token_secret");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "oauth2");
            // The list capacity starts at the cursor's row count, so adding every row needs no
            // regrowth.
            List<User> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                User user = new User();
                user.pass = query.getString(columnIndexOrThrow);
                user.setUid(query.getString(columnIndexOrThrow2));
                user.setGsid(query.getString(columnIndexOrThrow3));
                user.setGoto_scheme(query.getString(columnIndexOrThrow4));
                user.setFastregist_callback_scheme(query.getString(columnIndexOrThrow5));
                user.setAid(query.getString(columnIndexOrThrow6));
                user.setName(query.getString(columnIndexOrThrow7));
                user.setScreen_name(query.getString(columnIndexOrThrow8));
                user.setPortrait_url(query.getString(columnIndexOrThrow9));
                user.setUserInfoStr(query.getString(columnIndexOrThrow10));
                user.setUserState(query.getInt(columnIndexOrThrow11));
                user.setUserType(query.getInt(columnIndexOrThrow12));
                // cookie and oauth2 are read back through the same converters the adapters used
                // when writing, so the stored JSON text becomes objects again.
                user.setCookie(CookieJsonConverter.fromJson(query.getString(columnIndexOrThrow13)));
                user.setOauth_token(query.getString(columnIndexOrThrow14));
                user.setOauth_token_secret(query.getString(columnIndexOrThrow15));
                user.setOauth2(OAuth2Converter.parse(query.getString(columnIndexOrThrow16)));
                arrayList.add(user);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns the first row whose userState is 1, or null when no row matches. Since there is no
     * ORDER BY, the SQL does not fix which row comes back when several rows have userState 1.
     */
    @Override
    public User getCurrentUser() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from user where userState = 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "pass");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "gsid");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "goto_scheme");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "fastregist_callback_scheme");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "aid");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "screen_name");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "portrait_url");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "user_info_str");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "userState");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "userType");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "cookie");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "oauth_token");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "oauth_token_secret");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "oauth2");
            User user = null;
            // moveToFirst returns false on an empty result, which leaves user null, and only the
            // first row is ever read.
            if (query.moveToFirst()) {
                User user2 = new User();
                user2.pass = query.getString(columnIndexOrThrow);
                user2.setUid(query.getString(columnIndexOrThrow2));
                user2.setGsid(query.getString(columnIndexOrThrow3));
                user2.setGoto_scheme(query.getString(columnIndexOrThrow4));
                user2.setFastregist_callback_scheme(query.getString(columnIndexOrThrow5));
                user2.setAid(query.getString(columnIndexOrThrow6));
                user2.setName(query.getString(columnIndexOrThrow7));
                user2.setScreen_name(query.getString(columnIndexOrThrow8));
                user2.setPortrait_url(query.getString(columnIndexOrThrow9));
                user2.setUserInfoStr(query.getString(columnIndexOrThrow10));
                user2.setUserState(query.getInt(columnIndexOrThrow11));
                user2.setUserType(query.getInt(columnIndexOrThrow12));
                user2.setCookie(CookieJsonConverter.fromJson(query.getString(columnIndexOrThrow13)));
                user2.setOauth_token(query.getString(columnIndexOrThrow14));
                user2.setOauth_token_secret(query.getString(columnIndexOrThrow15));
                user2.setOauth2(OAuth2Converter.parse(query.getString(columnIndexOrThrow16)));
                user = user2;
            }
            return user;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Same mapping as getCurrentUser, but filters on userType = 1 instead of userState. It returns
     * null when no row matches, and otherwise the first row the cursor yields.
     */
    @Override
    public User getLoginUser() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from user where userType = 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "pass");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "gsid");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "goto_scheme");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "fastregist_callback_scheme");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "aid");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "screen_name");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "portrait_url");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "user_info_str");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "userState");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "userType");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "cookie");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "oauth_token");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "oauth_token_secret");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "oauth2");
            User user = null;
            if (query.moveToFirst()) {
                User user2 = new User();
                user2.pass = query.getString(columnIndexOrThrow);
                user2.setUid(query.getString(columnIndexOrThrow2));
                user2.setGsid(query.getString(columnIndexOrThrow3));
                user2.setGoto_scheme(query.getString(columnIndexOrThrow4));
                user2.setFastregist_callback_scheme(query.getString(columnIndexOrThrow5));
                user2.setAid(query.getString(columnIndexOrThrow6));
                user2.setName(query.getString(columnIndexOrThrow7));
                user2.setScreen_name(query.getString(columnIndexOrThrow8));
                user2.setPortrait_url(query.getString(columnIndexOrThrow9));
                user2.setUserInfoStr(query.getString(columnIndexOrThrow10));
                user2.setUserState(query.getInt(columnIndexOrThrow11));
                user2.setUserType(query.getInt(columnIndexOrThrow12));
                user2.setCookie(CookieJsonConverter.fromJson(query.getString(columnIndexOrThrow13)));
                user2.setOauth_token(query.getString(columnIndexOrThrow14));
                user2.setOauth_token_secret(query.getString(columnIndexOrThrow15));
                user2.setOauth2(OAuth2Converter.parse(query.getString(columnIndexOrThrow16)));
                user = user2;
            }
            return user;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns the row with the smallest uid in text order, because uid is TEXT. For example, with
     * uids "9" and "10" it returns "10", since the character '1' sorts before '9'. An empty table
     * gives null.
     */
    @Override
    public User getDefaultUser() {
        // limit 1 makes SQLite return at most one row, so moveToFirst below reads the whole
        // result.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from user order by uid asc limit 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "pass");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "gsid");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "goto_scheme");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "fastregist_callback_scheme");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "aid");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "screen_name");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "portrait_url");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "user_info_str");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "userState");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "userType");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "cookie");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "oauth_token");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "oauth_token_secret");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "oauth2");
            User user = null;
            if (query.moveToFirst()) {
                User user2 = new User();
                user2.pass = query.getString(columnIndexOrThrow);
                user2.setUid(query.getString(columnIndexOrThrow2));
                user2.setGsid(query.getString(columnIndexOrThrow3));
                user2.setGoto_scheme(query.getString(columnIndexOrThrow4));
                user2.setFastregist_callback_scheme(query.getString(columnIndexOrThrow5));
                user2.setAid(query.getString(columnIndexOrThrow6));
                user2.setName(query.getString(columnIndexOrThrow7));
                user2.setScreen_name(query.getString(columnIndexOrThrow8));
                user2.setPortrait_url(query.getString(columnIndexOrThrow9));
                user2.setUserInfoStr(query.getString(columnIndexOrThrow10));
                user2.setUserState(query.getInt(columnIndexOrThrow11));
                user2.setUserType(query.getInt(columnIndexOrThrow12));
                user2.setCookie(CookieJsonConverter.fromJson(query.getString(columnIndexOrThrow13)));
                user2.setOauth_token(query.getString(columnIndexOrThrow14));
                user2.setOauth_token_secret(query.getString(columnIndexOrThrow15));
                user2.setOauth2(OAuth2Converter.parse(query.getString(columnIndexOrThrow16)));
                user = user2;
            }
            return user;
        } finally {
            // Closing the cursor and releasing the pooled query both happen on every path,
            // including when a converter throws while mapping the row.
            query.close();
            acquire.release();
        }
    }
}
