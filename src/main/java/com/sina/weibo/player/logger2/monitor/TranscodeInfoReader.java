/*
 * Reads the "transcode_info" field from a track's JSON extension string, returning null for a null
 * track, an empty extension or unparsable JSON.
 */
package com.sina.weibo.player.logger2.monitor;

import android.text.TextUtils;

import com.sina.weibo.player.model.VideoTrack;

import org.json.JSONException;
import org.json.JSONObject;

public class TranscodeInfoReader {

    public static String getTranscodeInfo(VideoTrack track) {
        if (track == null) {
            return null;
        }
        String extension = track.extension;
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(extension);
            // optString yields an empty string when the key is absent.
            return json.optString("transcode_info");
        } catch (JSONException e) {
            return null;
        }
    }
}
