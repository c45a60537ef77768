/*
 * Decides whether a video URL on an anti-leech-controlled host counts as expired, and requests a
 * signed (ssig) URL for it from the server. isExpired reads the Expires query parameter as Unix
 * seconds and compares it with the current time. The check applies only when the URL's authority
 * is in the anti-leech domain list from FeatureConfig, or in the built-in list when that config is
 * empty. getSsigUrl goes through fetchSsig and requestSsigUrl, which make a GET request and block
 * until the response body is read. Every failure is turned into a null URL or a "fail" status
 * rather than an exception.
 */
package com.sina.weibo.player.expire;

import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.FeatureConfig;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.exception.RequestException;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.log.LogConfig;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpireChecker {

    /**
     * Used only when FeatureConfig returns no domains. Matching is an exact, case-insensitive
     * comparison, with no subdomain matching.
     */
    private static final String defaultHosts [] = new String[]{
            "us.imgcdn.example",
            "locallimit.us.imgcdn.example",
            "mp.us.imgcdn.example",
            "s3.us.imgcdn.example",
            "tc.us.imgcdn.example",
            "bjintdl.us.imgcdn.example",
            "video.us.imgcdn.example",
            "g.us.imgcdn.example",
            "v.us.imgcdn.example",
            "gslb.clipcdn.example",
            "multimedia.api.social.example",
            "dslb.cdn.mediahub.example",
            "f.us.imgcdn.example",
            "us.cdn.mediahub.example",
            "fus.cdn.mediahub.example",
            "f.video.videocdn.example",
            "pv.video.videocdn.example",
            "pv.us.imgcdn.example",
            "pv.video.streamhost.example",
            "clip.video.videocdn.example",
    };


    /**
     * Returns false for an empty URL or a host that is not in the list. For a listed host it
     * returns true when Expires is missing, unparsable or already past. For example, Expires=100
     * gives 100000 ms, so the URL is expired once currentTimeMillis exceeds that.
     */
    public static boolean isExpired(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            long expireSeconds = 0L;
            String uhost = "";
            try {
                Uri u = Uri.parse(videoUrl);
                // getAuthority includes any port, so "host:8080" does not match a list entry
                // without a port. The host is read before Expires is parsed, so a bad Expires
                // value still leaves uhost set.
                uhost = u.getAuthority();
                String expires = u.getQueryParameter("Expires");
                if (!TextUtils.isEmpty(expires)) {
                    // If parseLong throws, expireSeconds stays 0, and a listed host is then
                    // treated as expired.
                    expireSeconds = Long.parseLong(expires);
                }
            } catch (Exception e) {
                AppLog.log("VideoExpireChecker", "video url is not valid", e);
            }

            // 受控域名且没有过期时间或已过期时返回true
            if (isHostAllowed(uhost)) {
                if (expireSeconds == 0L || System.currentTimeMillis() > expireSeconds * 1000L) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final boolean isHostAllowed(String uhost) {
        List<String> hosts = getHosts();
        if (hosts != null && hosts.size() > 0) {
            for (String host : hosts) {
                if (!TextUtils.isEmpty(host) && host.equalsIgnoreCase(uhost)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads FeatureConfig (config id 3) on every call, so configuration changes apply without
     * restarting. The result is a fixed-size list backed by the array.
     */
    public static List<String> getHosts() {
        String[] antileechDomains = ((FeatureConfig)AppCore.getInstance().getService(ConfigRegistry.class).getConfig(3)).getAntileechDomains();
        if (antileechDomains == null || antileechDomains.length == 0) {
            antileechDomains = defaultHosts;
        }
        return Arrays.asList(antileechDomains);
    }

    //返回空表示获取ssig链接失败，返回非空表示获取成功
    public static String getSsigUrl(String videoUrl) {
        String result = null;
        if (videoUrl != null) {
            SsigResult ssigResult = fetchSsig(videoUrl);
            if (ssigResult != null && TextUtils.equals(ssigResult.status, "success")) {
                result = ssigResult.ssigUrl;
            }
        }

        return result;
    }

    /**
     * Returns null only for an empty URL. Otherwise it always returns a result with url set to the
     * input and status set to "success" or "fail", plus ssigUrl only on success. An empty signed
     * URL also counts as "fail".
     */
    public static SsigResult fetchSsig(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }

        SsigResult result = new SsigResult();
        result.url = videoUrl;
        try {
            String ssigUrl = requestSsigUrl(videoUrl);
            if (!TextUtils.isEmpty(ssigUrl)) {
                result.status = "success";
                result.ssigUrl = ssigUrl;
                return result;
            }
        } catch (RequestException | JSONException e) {
        }

        result.status = "fail";
        return result;
    }

    /**
     * 发起一个ssig请求
     */
    private static String requestSsigUrl(String videoUrl) throws RequestException, JSONException {
        StringBuilder url = new StringBuilder(prepareSsigBaseUrl());
        IRequestService requestService = BaseApp.getAppContext().getAppService(IRequestService.class);

        IRequestParam param;
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl(url.toString());
        builder.addGetParam("url", videoUrl);
        builder.setRequestType(IRequestParam.RequestType.GET);
        param = builder.build();

        String result = null;
        try {
            String json = requestService.request(param).body().string();
            JSONObject obj = new JSONObject(json);
            if (obj.optInt("result") == 0) {
                JSONObject data =  obj.optJSONObject("result_data");
                if (data != null) {
                    result = data.optString("ssig_url");
                }
            }
        }catch (Exception e) {

        }

        return result;
    }

    /**
     * For a base URL "B" this returns "B/2/!/statuses/get_ssig_url".
     */
    private static String prepareSsigBaseUrl() {
        StringBuilder url = new StringBuilder(LogConfig.baseUrl);
        url.append("/2/");
        url.append("!/statuses/get_ssig_url");
        return url.toString();
    }

    /**
     * Filled only by fetchSsig: status is "success" or "fail", url echoes the request, and ssigUrl
     * is set only on success.
     */
    public static class SsigResult {
        public String status;
        public String url;
        public String ssigUrl;
    }
}
