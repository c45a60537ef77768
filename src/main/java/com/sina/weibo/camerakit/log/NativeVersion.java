/*
 * Reports build details of the native "mediapro" library, which is loaded when the class is first
 * used. Each getter returns its native call's string unchanged, and getVersionInfo gathers all
 * four under "mediapro_" keys.
 */
package com.sina.weibo.camerakit.log;

import java.util.HashMap;

public class NativeVersion {

    static {
        // If the library cannot be loaded, class initialization fails and every method here
        // throws.
        System.loadLibrary("mediapro");
    }

    public static String getVersion() {
        return nativeBuildVersion();
    }

    public static String getBranch() {
        return nativeBuildBranch();
    }

    public static String getBuildType() {
        return nativeBuildType();
    }


    public static String getBuildTime() {
        return nativeBuildTime();
    }


    public static HashMap<String, Object> getVersionInfo() {
        HashMap<String, Object> version = new HashMap();
        version.put("mediapro_version", getVersion());
        version.put("mediapro_branch", getBranch());
        version.put("mediapro_build_type", getBuildType());
        version.put("mediapro_build_time", getBuildTime());
        return version;
    }

    private static native String nativeBuildVersion();

    private static native String nativeBuildBranch();

    private static native String nativeBuildType();

    private static native String nativeBuildTime();
}
