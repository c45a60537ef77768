package com.sina.weibo.core.auth;

/**
 * The app tells the SDK who is signed in. getUId answers the current uid, or "" when nobody is.
 */
public interface UserListener {
    String getUId();
}
