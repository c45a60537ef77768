/*
 * Implements UserDao2 over a RoomDatabase by mapping each User to the sixteen columns it writes
 * and back again. The constructor builds the prepared-statement adapters once, and they are reused
 * for every call. Each write method wraps its adapter call in a transaction, and the read method
 * walks a cursor and rebuilds each User through its setters. Two fields go through converters and
 * are stored as text: the cookie as JSON via CookieJsonConverter, and oauth2 via OAuth2Converter.
 * The column order in each SQL string must match the 1-based bind positions in that adapter's bind
 * method.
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

public final class UserDaoImpl implements UserDao2 {
  /**
   * Every write is bracketed by this database's transaction calls, and the query in getAllUsers
   * runs against it; the adapters compile their statements against it too.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole User with INSERT OR REPLACE, so inserting a User whose key already exists
   * removes the old row and inserts the new one instead of failing.
   */
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  /**
   * Deletes by uid only; every other field of the passed User is ignored, and a User with no
   * matching uid deletes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  /**
   * Rewrites all sixteen columns of the row matched by uid, with OR REPLACE resolving any
   * constraint clash by removing the conflicting row.
   */
  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // This column list fixes the bind positions below: pass is 1, uid is 2, and so on up to
        // oauth2 at 16. Reordering one without the other would put values into the wrong columns.
        return "INSERT OR REPLACE INTO `user` (`pass`,`uid`,`gsid`,`goto_scheme`,`fastregist_callback_scheme`,`aid`,`name`,`screen_name`,`portrait_url`,`user_info_str`,`userState`,`userType`,`cookie`,`oauth_token`,`oauth_token_secret`,`oauth2`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // pass is read straight from its public field. Each nullable String gets bindNull instead
        // of bindString, since bindString does not accept null.
        if (value.pass == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.pass);
        }
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          // This uid is also the value the delete and update statements match on.
          stmt.bindString(2, value.getUid());
        }
        if (value.getGsid() == null) {
          stmt.bindNull(3);
        } else {
          // getGsid hands over the stored form, which may be the enciphered value that
          // User.setGsid produced, so the column holds it as is.
          stmt.bindString(3, value.getGsid());
        }
        if (value.getGoto_scheme() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGoto_scheme());
        }
        if (value.getFastregist_callback_scheme() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFastregist_callback_scheme());
        }
        if (value.getAid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAid());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getScreen_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getScreen_name());
        }
        if (value.getPortrait_url() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPortrait_url());
        }
        if (value.getUserInfoStr() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserInfoStr());
        }
        // userState and userType are primitive ints, so they are always bound, widened to long,
        // with no null branch; a default User writes 0 and 0.
        stmt.bindLong(11, value.getUserState());
        stmt.bindLong(12, value.getUserType());
        // The cookie is converted first and the null test applies to the JSON text, so the column
        // is null only when the converter returns null.
        final String _tmp = CookieJsonConverter.toJson(value.getCookie());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getOauth_token() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOauth_token());
        }
        if (value.getOauth_token_secret() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getOauth_token_secret());
        }
        // Same pattern as the cookie: the serialized oauth2 text is what gets bound, and a null
        // result stores SQL NULL.
        final String _tmp_1 = OAuth2Converter.serialize(value.getOauth2());
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Only the key column is bound, so position 1 here is uid, unlike the insert, where uid is
        // position 2.
        return "DELETE FROM `user` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 16 bind the same values as the insert, and position 17 is the WHERE uid.
        return "UPDATE OR REPLACE `user` SET `pass` = ?,`uid` = ?,`gsid` = ?,`goto_scheme` = ?,`fastregist_callback_scheme` = ?,`aid` = ?,`name` = ?,`screen_name` = ?,`portrait_url` = ?,`user_info_str` = ?,`userState` = ?,`userType` = ?,`cookie` = ?,`oauth_token` = ?,`oauth_token_secret` = ?,`oauth2` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.pass == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.pass);
        }
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        if (value.getGsid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGsid());
        }
        if (value.getGoto_scheme() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGoto_scheme());
        }
        if (value.getFastregist_callback_scheme() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFastregist_callback_scheme());
        }
        if (value.getAid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAid());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getScreen_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getScreen_name());
        }
        if (value.getPortrait_url() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPortrait_url());
        }
        if (value.getUserInfoStr() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserInfoStr());
        }
        stmt.bindLong(11, value.getUserState());
        stmt.bindLong(12, value.getUserType());
        final String _tmp = CookieJsonConverter.toJson(value.getCookie());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getOauth_token() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOauth_token());
        }
        if (value.getOauth_token_secret() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getOauth_token_secret());
        }
        final String _tmp_1 = OAuth2Converter.serialize(value.getOauth2());
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_1);
        }
        // The uid is bound twice, at 2 in SET and here at 17 for WHERE, so a User whose uid was
        // changed in memory targets the row holding the new uid, not the old one.
        if (value.getUid() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUid());
        }
      }
    };
  }

  @Override
  public void insertUser(User user) {
    // Room throws here if this is called from inside a suspending transaction, where a blocking
    // transaction would conflict.
    __db.assertNotSuspendingTransaction();
    // The steps run as begin, mark successful, end. If insert throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled statement, binds the User through bind above, executes
      // it and releases the statement.
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the uid and runs the DELETE. The count of removed rows it returns is dropped,
      // so deleting an absent user succeeds silently.
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<User> getAllUsers() {
    final String _sql = "select * from user";
    // The query has no placeholders, hence zero bind arguments. The statement comes from a shared
    // pool and must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread with no cancellation signal; false means the cursor is not copied
    // into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once before the loop; a missing column throws instead of
      // returning -1.
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfGsid = CursorUtil.getColumnIndexOrThrow(_cursor, "gsid");
      final int _cursorIndexOfGotoScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "goto_scheme");
      final int _cursorIndexOfFastregistCallbackScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "fastregist_callback_scheme");
      final int _cursorIndexOfAid = CursorUtil.getColumnIndexOrThrow(_cursor, "aid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfScreenName = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_name");
      final int _cursorIndexOfPortraitUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_url");
      final int _cursorIndexOfUserInfoStr = CursorUtil.getColumnIndexOrThrow(_cursor, "user_info_str");
      final int _cursorIndexOfUserState = CursorUtil.getColumnIndexOrThrow(_cursor, "userState");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfCookie = CursorUtil.getColumnIndexOrThrow(_cursor, "cookie");
      final int _cursorIndexOfOauthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_token");
      final int _cursorIndexOfOauthTokenSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_token_secret");
      final int _cursorIndexOfOauth2 = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth2");
      // The list is presized to the row count, so an empty table yields an empty list, never null.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final User _item;
        _item = new User();
        // pass is set through its public field, the same way bind reads it.
        _item.pass = _cursor.getString(_cursorIndexOfPass);
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        // setGsid applies its "_" prefix check to the stored value before keeping it.
        _item.setGsid(_cursor.getString(_cursorIndexOfGsid));
        _item.setGoto_scheme(_cursor.getString(_cursorIndexOfGotoScheme));
        _item.setFastregist_callback_scheme(_cursor.getString(_cursorIndexOfFastregistCallbackScheme));
        _item.setAid(_cursor.getString(_cursorIndexOfAid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setScreen_name(_cursor.getString(_cursorIndexOfScreenName));
        _item.setPortrait_url(_cursor.getString(_cursorIndexOfPortraitUrl));
        _item.setUserInfoStr(_cursor.getString(_cursorIndexOfUserInfoStr));
        // userState and userType come back as ints, matching the longs written by bind.
        _item.setUserState(_cursor.getInt(_cursorIndexOfUserState));
        _item.setUserType(_cursor.getInt(_cursorIndexOfUserType));
        // The converters run once per row. userInfo and interestScheme have no columns, so they
        // stay null on each User loaded here.
        _item.setCookie(CookieJsonConverter.fromJson(_cursor.getString(_cursorIndexOfCookie)));
        _item.setOauth_token(_cursor.getString(_cursorIndexOfOauthToken));
        _item.setOauth_token_secret(_cursor.getString(_cursorIndexOfOauthTokenSecret));
        _item.setOauth2(OAuth2Converter.parse(_cursor.getString(_cursorIndexOfOauth2)));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when a lookup or a converter
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
