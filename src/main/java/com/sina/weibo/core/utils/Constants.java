package com.sina.weibo.core.utils;

/**
 * Fixed values of the SDK: the "from" it reports itself as, and its log session id (the SDK keeps
 * no session, so it is empty).
 */
public final class Constants {
    public static final String FROM = "1478195010";

    public static final String SID = "";

    private Constants() {
    }
}
