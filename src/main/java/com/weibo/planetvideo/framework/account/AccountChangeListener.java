package com.weibo.planetvideo.framework.account;

import com.weibo.planetvideo.framework.account.model.User;

/**
 * Notified when the active account changes.
 */
public interface AccountChangeListener {
    /**
     * From AccountManagerImpl, active is never null. old is null at startup or when no user was
     * active before.
     */
    void onAccountChanged(User active, User old);
}
