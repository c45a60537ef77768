package com.sina.weibo.uploadkit.upload;

/**
 * The server API generation an upload speaks.
 */
public enum Api {
    V1, V2
}
