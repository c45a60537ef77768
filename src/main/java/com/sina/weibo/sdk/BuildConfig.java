package com.sina.weibo.sdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final String PACKAGE_NAME = "com.sina.weibo.sdk";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.0.8";
}
