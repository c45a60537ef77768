/*
 * Declares the Room operations on the user table: insert, replacing any row that conflicts on a
 * key; delete by the entity's key; and load every row as User objects.
 */
package com.weibo.planetvideo.framework.account.datasource;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.weibo.planetvideo.framework.account.model.User;

import java.util.List;

@Dao
public interface UserDao2 {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(User user);

    @Delete
    void deleteUser(User user);

    @Query(value = "select * from user")
    List<User> getAllUsers();
}
