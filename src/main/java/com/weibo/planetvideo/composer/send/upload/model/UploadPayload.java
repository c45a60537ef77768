/*
 * Gathers video-upload metadata through chained setters on a nested builder and turns it into one
 * JSON string when build() is called. The constructor serializes the builder at once, so getJson()
 * returns a snapshot, and later setter calls on the same builder only show up in a new build().
 * String fields that hold embedded JSON are parsed into nested objects or arrays before they are
 * added. Any that are empty or fail to parse are left out of the output.
 */
package com.weibo.planetvideo.composer.send.upload.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPayload {
    private final Builder builder;
    /**
     * Computed once in the constructor; null when serialization threw a JSONException.
     */
    private final String json;

    public static class Builder {
        private String action;
        private String createType;
        private String videoType;
        private String businessType;
        private String dmVideoProps;
        private String editInfo;
        private String effectId;
        /**
         * Written through put(String, double) after widening; a NaN or infinite duration makes
         * that put throw, so the whole payload string becomes null.
         */
        private float duration;
        private int width;
        private int height;
        private String liveDetails;
        private String origin;
        private String playlistIds;
        private int printMark;
        private int priority;
        private String rawMd5;
        private int screenshot;
        private int transVersion;
        private int original;
        private String post3dObject;
        private String panoramaImage;//全景
        private String contribution;//投稿
        private int authState;
        private String watermark;//水印


        public Builder() {

        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setCreateType(String createType) {
            this.createType = createType;
            return this;
        }

        public Builder setVideoType(String videoType) {
            this.videoType = videoType;
            return this;
        }

        public Builder setRawMd5(String rawMd5) {
            this.rawMd5 = rawMd5;
            return this;
        }

        public Builder setPrintMark(int printMark) {
            this.printMark = printMark;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setDuration(float duration) {
            this.duration = duration;
            return this;
        }

        public Builder setTransVersion(int transVersion) {
            this.transVersion = transVersion;
            return this;
        }

        public Builder setPlaylistIds(String playlistIds){
            this.playlistIds = playlistIds;
            return this;
        }

        public Builder setContribution(String contribution){
            this.contribution = contribution;
            return this;
        }

        public UploadPayload build() {
            return new UploadPayload(this);
        }

        /**
         * Primitive fields are always written, as zero when unset. Android's JSONObject.put
         * removes the key when the value is null, so unset strings and failed nested parses leave
         * their key out rather than writing JSON null.
         */
        private String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", action);
                jsonObject.put("ori", original);
                jsonObject.put("pri", priority);
                jsonObject.put("createtype", createType);
                jsonObject.put("business_type", businessType);
                jsonObject.put("raw_md5", rawMd5);
                jsonObject.put("print_mark", printMark);

                jsonObject.put("video_type", videoType);
                jsonObject.put("width", width);
                jsonObject.put("height", height);
                jsonObject.put("duration", duration);
                jsonObject.put("screenshot", screenshot);
                jsonObject.put("effect_id", effectId);

                jsonObject.put("trans_version", transVersion);
                // Each of these strings must hold JSON object text; for example "{\"a\":1}"
                // becomes a nested object, while "abc" logs a parse error and its key is omitted.
                jsonObject.put("origin", toJsonObject(origin));
                jsonObject.put("live_details", toJsonObject(liveDetails));
                jsonObject.put("edit_info", toJsonObject(editInfo));
                jsonObject.put("dm_video_props", toJsonObject(dmVideoProps));
                jsonObject.put("post_3d_object", toJsonObject(post3dObject));
                jsonObject.put("panorama_image", toJsonObject(panoramaImage));
                // These three keys are sent only when no action was set; any non-null action,
                // including an empty string, skips them.
                if(action == null) {
                    jsonObject.put("auth_state", authState);
                    // Playlist ids must be JSON array text such as "[1,2]"; object text fails to
                    // parse here and the key is dropped.
                    jsonObject.put("playlist_ids", toJsonArray(playlistIds));
                    jsonObject.put("contribution", toJsonObject(contribution));
                }
                // The watermark object is considered only when printMark is exactly 1; 0 or any
                // other value skips it.
                if(printMark == 1){
                    jsonObject.put("watermark",toJsonObject(watermark));
                }

                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Shared parser for every nested-object field; null or empty input returns null without a
         * parse attempt, and malformed text is logged and also yields null.
         */
        private static JSONObject toJsonObject(String origin) {
            if (!TextUtils.isEmpty(origin)) {
                try {
                    return new JSONObject(origin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Same contract as toJsonObject, but it expects array text.
         */
        private static JSONArray toJsonArray(String origin) {
            if (!TextUtils.isEmpty(origin)) {
                try {
                    return new JSONArray(origin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    private UploadPayload(Builder builder) {
        this.json = builder.toJson();
        this.builder = builder;
    }

    public String getJson() {
        return json;
    }
}
