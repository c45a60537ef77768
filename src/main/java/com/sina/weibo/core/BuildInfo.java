/*
 * Constants for this library's release build: debugging is off, along with its application id, an
 * empty flavor, and the version code and name.
 */
package com.sina.weibo.core;

public final class BuildInfo {
  /** Whether the build type is debug */
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.sina.weibo.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.8";

}
