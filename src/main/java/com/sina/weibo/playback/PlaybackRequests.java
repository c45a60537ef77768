/*
 * Makes three blocking calls to the playback backend through the app's IRequestService, each built
 * with a RequestParam builder and a statistics context taken from the app context. registerMachine
 * posts device details as JSON; batchGetPlayback sends a NetRequest's params as query parameters
 * and parses the reply into a media list; applyPlayStrategy posts those params and hands the reply
 * to the request's own parser. Both NetRequest methods store the raw reply on the request before
 * parsing it. Request and body errors are printed and become a null result instead of propagating,
 * and each method returns only after the response body has been read.
 */
package com.sina.weibo.playback;

import android.text.TextUtils;

import com.sina.weibo.player.client.ClientCapability;
import com.sina.weibo.player.dash.DashUtils;
import com.sina.weibo.player.net.NetRequest;
import com.sina.weibo.player.strategy.VideoUrlSwitcher;
import com.sina.weibo.player.utils.NetworkInfoProvider;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 */
public class PlaybackRequests {

    /**
     * 注册机器
     */
    public static String registerMachine() {
        // Stays null when the request or body read throws.
        String result = null;
        IRequestService requestService = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl("api/machine/register");
        JSONObject param = new JSONObject();
        // A JSONException on any put is printed and skips the later keys, but the object is still
        // sent with whatever was added.
        try {
            param.put("cpu_model", com.sina.weibo.player.utils.DeviceInfo.getHardware());
            param.put("ua", NetworkInfoProvider.getConfigChannel());
            param.put("decode_capability", ClientCapability.buildDecodeCapability());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON object travels as one string form field, client_info.
        builder.addPostParam("client_info", param.toString());
        builder.setRequestType(IRequestParam.RequestType.POST);
        try {
            // Returns the raw reply text; callers parse it themselves.
            result = requestService.request(builder.build()).body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 批量获取播放信息
     */
    public static JSONObject batchGetPlayback(NetRequest request) {
        // Null params give null with no network call.
        Map<String, Object> params = request.getParams();
        if (params == null) {
            return null;
        }

        String result = null;
        IRequestService requestService = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl("api/playback/batch_get");
        // String, Boolean, Long and Integer values use typed overloads; any other non-null value
        // goes through toString, so a Double 1.5 is sent as "1.5"; null values are dropped.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            final String paramName = entry.getKey();
            final Object paramValue = entry.getValue();
            if (paramValue instanceof String) {
                builder.addGetParam(paramName, (String) paramValue);
            } else if (paramValue instanceof Boolean) {
                builder.addGetParam(paramName, (Boolean) paramValue);
            } else if (paramValue instanceof Long) {
                builder.addGetParam(paramName, (Long) paramValue);
            } else if (paramValue instanceof Integer) {
                builder.addGetParam(paramName, (Integer) paramValue);
            } else if (paramValue != null) {
                builder.addGetParam(paramName, paramValue.toString());
            }
        }
        builder.setRequestType(IRequestParam.RequestType.GET);

        try {
            result = requestService.request(builder.build()).body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or empty body returns null and leaves the request's response unset.
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        // Stored before parsing, so the request keeps the raw text even when parsing fails.
        request.setResponse(result, null);

        JSONObject ret = null;
        // The protocols entry, if present, must be a String, since it is cast outside the try
        // block.
        String protocols = params != null ? (String) params.get("protocols") : null;
        try {
            // Parse errors are swallowed, giving a null result.
            ret = DashUtils.parseMediaList(result, protocols);
        } catch (Exception ignored) {
        }
        return ret;
    }


    /**
     * 应用播放策略
     */
    public static VideoUrlSwitcher.SwitchResult applyPlayStrategy(NetRequest request) throws JSONException {
        Map<String, Object> params = request.getParams();
        if (params == null) {
            return null;
        }

        String result = null;
        IRequestService requestService = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl("api/apply_play_strategy");

        // Same type dispatch as batchGetPlayback, but values go into the POST body, unboxed to
        // primitives.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            final String paramName = entry.getKey();
            final Object paramValue = entry.getValue();
            if (paramValue instanceof String) {
                builder.addPostParam(paramName, (String) paramValue);
            } else if (paramValue instanceof Boolean) {
                builder.addPostParam(paramName, ((Boolean) paramValue).booleanValue());
            } else if (paramValue instanceof Long) {
                builder.addPostParam(paramName, ((Long) paramValue).longValue());
            } else if (paramValue instanceof Integer) {
                builder.addPostParam(paramName, ((Integer) paramValue).intValue());
            } else if (paramValue != null) {
                builder.addPostParam(paramName, paramValue.toString());
            }
        }

        builder.setRequestType(IRequestParam.RequestType.POST);
        try {
            result = requestService.request(builder.build()).body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or empty body returns null and skips both setResponse and the parser.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        request.setResponse(result, null);
        // With no parser the result is null even though the response was stored; the parser's
        // output is cast to SwitchResult, so it must return that type.
        NetRequest.ResponseParser responseParser = request.getParser();
        return responseParser != null ? (VideoUrlSwitcher.SwitchResult) responseParser.parse(result) : null;
    }


}
