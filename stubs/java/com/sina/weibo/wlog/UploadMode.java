package com.sina.weibo.wlog;

/**
 * Stand-in for the WLog SDK's upload mode (com.sina.weibo.wlog, no public artifact).
 */
public enum UploadMode {
    DEFAULT,
    REAL_TIME
}
