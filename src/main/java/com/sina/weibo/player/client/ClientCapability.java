/*
 * Registers this device's playback capabilities with a server once per process and keeps what the
 * server sends back. register() starts RegisterTask on a thread pool, and the task sends a JSON
 * body built by buildCapacity: a hardware string, a user agent and per-codec limits from
 * buildDecodeCapability. From the response it stores the register id in memory and in preferences,
 * and turns the client settings into a ClientConfig. The static clientKey and config fields are
 * the shared state, and ClientConfig's static getters read config through getConfig, so they
 * return defaults until a registration succeeds.
 */
package com.sina.weibo.player.client;

import android.media.MediaCodecInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.net.NetRequest;
import com.sina.weibo.player.net.NetUtils2;
import com.sina.weibo.player.utils.CodecUtils;
import com.sina.weibo.player.utils.DeviceInfo;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.utils.PlayerPrefs;
import com.sina.weibo.player.utils.ThreadPools;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCapability {
    private final static String TAG = ClientCapability.class.getSimpleName();
    private static boolean registered = false;
    private static ClientConfig config;
    private static String clientKey;

    public static void register() {
        // Only the first call starts a task, because the flag is set before the request runs and
        // is never cleared here. A failed or empty response is therefore not retried in the same
        // process.
        if (!registered) {
            registered = true;
            ThreadPools.executeTask(new RegisterTask(), new Void[0]);
        }
    }

    /**
     * All the work happens in doInBackground, which returns null. The outcome shows only through
     * the static fields and the config listener.
     */
    private static class RegisterTask extends AsyncTask<Void, Void, ClientConfig> {
        @Override
        protected ClientConfig doInBackground(Void... voids) {
            try {
                String response = (String) new NetRequest<>().setMethod(2)
                        .setUrl("https://api.player.example/2/", "video/machine")
                        .addHeader("content-type", "application/json")
                        .addParam("capacity", buildCapacity()).execute();
                // An empty or null body leaves clientKey and config untouched. Any exception,
                // including malformed JSON, is logged and swallowed below.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    // 保存注册id
                    String registerId = json.optString("register_id");
                    if (!TextUtils.isEmpty(registerId)) {
                        // The id is also persisted under video_client_key, so getClientKey can
                        // recover it in a later process before this registration finishes.
                        clientKey = registerId;
                        PlayerPrefs.getPreferences().edit().putString("video_client_key", registerId).apply();
                    }
                    // 初始化配置
                    JSONObject conf = json.optJSONObject("client_confs");
                    if (conf != null) {
                        // Each successful response replaces the whole config. The listener, if
                        // PlayerManager has one, is called on this background thread.
                        config = ClientConfig.fromJson(conf);
                        ClientConfigListener listener = PlayerManager.getInstance().getClientConfigListener();
                        if (listener != null) {
                            listener.onConfigUpdated(config);
                        }
                    }
                }
            } catch (Throwable t) {
                Logger.logError(TAG, t, "register play capability failed");
            }
            return null;
        }
    }

    /**
     * The result is never null. Each field is added only when it is non-empty or present, and an
     * exception stops further additions but keeps what was already put.
     */
    private static JSONObject buildCapacity() {
        JSONObject json = new JSONObject();
        try {
            // 机型
            String model = DeviceInfo.getHardware();
            if (!TextUtils.isEmpty(model)) {
                json.put("cpu_model", model);
            }
            // UA
            String ua = NetUtils2.getUserAgent();
            if (!TextUtils.isEmpty(ua)) {
                json.put("ua", ua);
            }
            // 解码能力
            JSONObject capability = buildDecodeCapability();
            if (capability != null) {
                json.put("decode_capability", capability);
            }
        } catch (Exception e) {
            // Ignore
        }
        return json;
    }

    /**
     * Reads memory first and falls back to the persisted value. Returns null when there is neither
     * an id from this process nor a saved one.
     */
    public static String getClientKey() {
        if (TextUtils.isEmpty(clientKey)) {
            String cached = PlayerPrefs.getPreferences().getString("video_client_key", null);
            if (!TextUtils.isEmpty(cached)) {
                clientKey = cached;
            }
        }
        return clientKey;
    }

    public static ClientConfig getConfig() {
        return config;
    }

    //==============================================================================================
    // 构建并返回解码能力Json
    //==============================================================================================
    public static JSONObject buildDecodeCapability() {
        // Returns null when no decoder is found for either AVC or HEVC. Otherwise only the codecs
        // that were found appear, under the H264 and H265 keys.
        JSONObject h264Obj = getCodecCapability("video/avc");
        JSONObject h265Obj = getCodecCapability("video/hevc");
        if (h264Obj != null || h265Obj != null) {
            try {
                JSONObject json = new JSONObject();
                if (h264Obj != null) {
                    json.put("H264", h264Obj);
                }
                if (h265Obj != null) {
                    json.put("H265", h265Obj);
                }
                return json;
            } catch (JSONException e) {
                // ignore
            }
        }
        return null;
    }

    private static JSONObject getCodecCapability(String mimeType) {
        MediaCodecInfo mediaCodecInfo = CodecUtils.findCodec(mimeType);
        if (mediaCodecInfo != null) {
            MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(mimeType);
            return buildCodecJson(codecCapabilities);
        }
        return null;
    }

    /**
     * On JSONException this returns null, which getCodecCapability passes on, so that codec is
     * left out.
     */
    private static JSONObject buildCodecJson(MediaCodecInfo.CodecCapabilities capabilities) {
        int width = CodecUtils.getMaxWidth(capabilities);
        int height = CodecUtils.getMaxHeight(capabilities);
        int profile = CodecUtils.getMaxProfile(capabilities);
        int bitrate = CodecUtils.getMaxBitrate(capabilities);
        int framerate = CodecUtils.getMaxFrameRate(capabilities);
        try {
            JSONObject json = new JSONObject();
            json.put("width", width);
            json.put("height", height);
            json.put("profile", profile);
            json.put("bitrate", bitrate);
            json.put("fps", framerate);
            return json;
        } catch (JSONException e) {
            // ignore
        }
        return null;
    }
}
