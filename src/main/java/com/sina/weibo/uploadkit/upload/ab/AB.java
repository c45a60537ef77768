package com.sina.weibo.uploadkit.upload.ab;

/**
 * The host app's switches, looked up by key.
 */
public interface AB {
    Object value(String key);
}
