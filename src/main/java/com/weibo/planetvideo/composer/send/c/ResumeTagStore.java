/*
 * Keeps upload resume tags in a private SharedPreferences file, keyed by file key and opened
 * through the upload kit's context. Reads return null for unknown keys, and writes use apply, so
 * they reach disk asynchronously.
 */
package com.weibo.planetvideo.composer.send.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.uploadkit.Uploadkit;

public class ResumeTagStore {

    private static SharedPreferences prefs() {
        return Uploadkit.context().getSharedPreferences("uploadkit_resume_tags", Context.MODE_PRIVATE);
    }

    public synchronized static void putResumeTag(String fileKey, String tag) {
        prefs().edit().putString(fileKey, tag).apply();
    }

    public synchronized static String getResumeTag(String fileKey) {
        return prefs().getString(fileKey, null);
    }
}
