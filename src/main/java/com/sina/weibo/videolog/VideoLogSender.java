/*
 * Forwards finished playback log records by type. General records are dropped. Action logs are
 * sent only for act code "799", after merging with their attached action log. Every other type is
 * sent as a planet action log.
 */
package com.sina.weibo.videolog;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.record.LogListener;
import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.framework.log.ActLog;
import com.weibo.planetvideo.framework.log.ActionLog;
import com.weibo.planetvideo.framework.log.LogSender;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLogSender implements LogListener {

    @Override
    public void onLog(LogRecord record) {
        if (TextUtils.isEmpty(record.type)) {
            // A record without a type throws instead of being routed.
            throw new IllegalArgumentException("Missing log type");
        }
        switch (record.type) {
            case "type_general":
                // general logs are not forwarded
                break;
            case "actionlog":
                String actCode = record.getString("act_code");
                // Action log records with any other act code are dropped.
                if ("799".equals(actCode)) {
                    sendActionLog(record, actCode);
                }
                break;
            default:
                sendPlanetLog(record);
                break;
        }
    }

    protected void sendPlanetLog(LogRecord record) {
        ActionLog log = new ActionLog(record.toJson());
        log.setAction("video_play_planet");
        LogSender.send(log);
    }

    private void sendActionLog(LogRecord record, String actCode) {
        JSONObject json = record.toJson();
        String ext = record.getString("action_log");
        if (!TextUtils.isEmpty(ext)) {
            try {
                // merge the playback fields of the record into the attached action log
                JSONObject source = json;
                json = new JSONObject(ext);
                // The record's ext, play_time, played_finish and media_id are read from source,
                // because json now holds the parsed action log, which is the base of the sent log.
                String oldExt = source.optString("ext");
                int play_time = source.optInt("play_time");
                int played_finish = source.optInt("played_finish");
                String media_id = source.optString("media_id");
                json.put("play_time", play_time);
                json.put("played_finish", played_finish);
                json.put("media_id", media_id);
                json.put("main_id", "");
                json.put("previous_id", "");
                String newExt = json.optString("ext");
                // A non-empty record ext is joined in front of the action log's own ext: "a" and
                // "b" give "a|b", and an action log with no ext gives "a|".
                if (!TextUtils.isEmpty(oldExt)) {
                    json.put("ext", oldExt + "|" + newExt);
                }
                if (json.has("uicode")) {
                    if (TextUtils.isEmpty(json.getString("uicode"))) {
                        json.put("uicode", "30000479");
                    }
                } else {
                    json.put("uicode", "30000479");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Without an attached action log, the record's own JSON is sent unchanged with the fixed
        // act code.
        ActLog log = new ActLog(json);
        log.setActCode("4586");
        LogSender.send(log);
        AppLog.log("VideoPlayTime", record.toJson().optInt("play_time") + "");
    }
}
