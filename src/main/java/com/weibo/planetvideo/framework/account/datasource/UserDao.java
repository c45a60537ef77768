package com.weibo.planetvideo.framework.account.datasource;

import com.weibo.planetvideo.framework.account.model.User;

import java.util.List;

/**
 * The stored accounts: the current one, the logged-in one and the default one.
 */
public interface UserDao {
    void saveUser(User user);

    void setCurrentUser(User user);

    void saveUsers(List<User> list);

    List<User> getAllUsers();

    User getCurrentUser();

    User getLoginUser();

    User getDefaultUser();
}
