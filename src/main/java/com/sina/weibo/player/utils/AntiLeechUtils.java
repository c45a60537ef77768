/*
 * Turns a plain video URL into a signed, expiring one by asking a remote endpoint, and keeps
 * signed URLs in a static in-memory cache keyed by the URL with its Expires and ssig query
 * parameters removed. resolveAntiLeechUrl is the entry point for a VideoSource and records the
 * outcome on that source. fetchSignedUrl and fetchSignedUrlWithType check the cache before the
 * network and cache each new result. Expiry checks read the Expires parameter as epoch seconds,
 * but only for hosts accepted by isAllowedHost, so isExpiringSoon never reports a URL on another
 * host.
 */
package com.sina.weibo.player.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.logger2.model.AntiLeechInfo;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.net.NetException;
import com.sina.weibo.player.net.NetRequest;
import com.sina.weibo.player.net.NetUtils2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>防盗链相关工具类
 */
public class AntiLeechUtils {

    /**
     * Created lazily by cacheUrl; maps a stripped URL to the full signed URL, and an entry is
     * removed only when getCachedUrl finds it too close to expiry.
     */
    private static Map<String, String> urlCache;

    /**
     * 默认的可以用于防盗链的Host
     */
    private static final List<String> defaultHosts = Arrays.asList(new String[] {
        "ad.us.sinaimg.cn",
        "us.sinaimg.cn",
        "locallimit.us.sinaimg.cn",
        "mp.us.sinaimg.cn",
        "s3.us.sinaimg.cn",
        "tc.us.sinaimg.cn",
        "bjintdl.us.sinaimg.cn",
        "video.us.sinaimg.cn",
        "g.us.sinaimg.cn",
        "v.us.sinaimg.cn",
        "dslb.cdn.krcom.cn",
        "f.us.sinaimg.cn",
        "us.cdn.krcom.cn",
        "fus.cdn.krcom.cn",
        "s.us.sinaimg.cn",
        "sus.cdn.krcom.cn",
        "f.video.weibocdn.com",
        "f1.video.weibocdn.com",
        "f2.video.weibocdn.com",
        "f3.video.weibocdn.com",
        "f4.video.weibocdn.com",
        "f5.video.weibocdn.com",
        "ad.video.weibocdn.com",
        "miaopai.video.weibocdn.com",
        "oasis.video.weibocdn.com",
        "oasis.us.sinaimg.cn",
        "oasis.video.videoself.cn",
        "xmr.video.weibocdn.com",
        "xmr.us.sinaimg.cn",
        "xmr.video.videoself.cn",
        "planet.video.weibocdn.com",
        "planet.us.sinaimg.cn",
        "planet.video.videoself.cn",
        "miaopai.us.sinaimg.cn",
        "miaopai.video.videoself.cn"
    });

    public static boolean isRemoteSource(VideoSource videoSource) {
        // A null source is treated as a null path, which counts as not remote.
        return isRemotePath(videoSource != null ? videoSource.getPath() : null);
    }

    public static boolean isRemotePath(String path) {
        // 非空且不是本地绝对路径即视为远程地址
        return !TextUtils.isEmpty(path) && !path.startsWith("/");
    }

    public static boolean isExpiringSoon(String url) {
        // This is false when getExpiresSeconds gives -1 (empty URL, host not allowed, or parse
        // failure), and true when it gives 0 (no Expires parameter); for example, an Expires value
        // 5 seconds ahead leaves 5000 ms, which is under 10000, so the result is true.
        long expireSeconds = getExpiresSeconds(url);
        // 防盗链URL距离过期不足10秒时需要重新获取
        return expireSeconds >= 0 && expireSeconds * 1000 - System.currentTimeMillis() < 10 * 1000;
    }

    /**
     * <p>判断域名是否是允许进行防盗链URL换取的Host
     * @param host Host
     * @return 是否允许
     */
    public static final boolean isAllowedHost(final String host) {
        // A non-empty list from PlayerManager replaces the defaults entirely rather than adding to
        // them.
        List<String> allowedHosts = PlayerManager.getInstance().getExtraHosts();
        if (allowedHosts == null || allowedHosts.isEmpty()) {
            allowedHosts = defaultHosts;
        }
        boolean allowed = false;
        if (allowedHosts != null && !allowedHosts.isEmpty()) {
            for (String hostItem : allowedHosts) {
                // Matching compares whole hosts, ignoring case, so a subdomain of a listed host
                // does not match; a null host matches nothing.
                if (!TextUtils.isEmpty(hostItem) && hostItem.equalsIgnoreCase(host)) {
                    allowed = true;
                    break;
                }
            }
        }
        return allowed;
    }

    public static String resolveAntiLeechUrl(VideoSource videoSource) {
        if (videoSource == null) {
            return null;
        }
        String url = videoSource.getPath();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The info object is attached before the request, so expiredUrl records the original path
        // whether or not signing succeeds.
        AntiLeechInfo businessInfo = new AntiLeechInfo();
        videoSource.putBusinessInfo("antileech_info", businessInfo);
        businessInfo.expiredUrl = url;

        String antiLeechUrl = null;
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("media_id", videoSource.getUniqueId());
            // The path is non-empty here, so this either returns a cached or freshly signed URL or
            // throws NetException; it never returns null.
            antiLeechUrl = fetchSignedUrl(url, headers);
            businessInfo.status = "success";
        } catch (NetException e) {
            Logger.logError("AntiLeech", e);
            businessInfo.status = "fail";
            businessInfo.errorCode = e.errorCode;
            businessInfo.errorMessage = e.errorMessage;
        }
        // Null on failure; the error code and message stay on the attached info.
        return antiLeechUrl;
    }

    public static String fetchSignedUrl(String origin, Map<String, String> headers) throws NetException {
        return fetchSignedUrlWithType(origin, null, headers);
    }

    /**
     * <p>获取防盗链URL，优先使用缓存，否则发起网络请求
     * @param origin 原始URL
     * @param type 类型
     * @param headers 请求头
     * @return 防盗链URL
     * @throws NetException 请求出错时
     */
    public static String fetchSignedUrlWithType(String origin, String type, Map<String, String> headers) throws NetException {
        if (TextUtils.isEmpty(origin)) {
            return null;
        }
        String cachedUrl = getCachedUrl(origin);
        if (!TextUtils.isEmpty(cachedUrl)) {
            Logger.logDebug("AntiLeech", "use cache", cachedUrl);
            return cachedUrl;
        }

        // 发起网络请求获取对应URL，换取防盗链URL
        // 返回数据中 result 为 0 时，result_data.ssig_url 即为防盗链URL
        final String antiLeechUrl = new NetRequest<String>()
                .setUrl("https://api.weibo.cn/2/", "!/statuses/get_ssig_url")
                .addParam("url", origin)
                .addParam("type", type)
                .addHeaders(headers)
                .setParser(new NetRequest.ResponseParser<String>() {
                    @Override
                    public String parse(String response) throws JSONException  {
                        JSONObject jObject = new JSONObject(response);
                        // getInt throws JSONException when result is missing or not numeric; a
                        // non-zero result or a missing result_data makes the parser return null.
                        int result = jObject.getInt("result");
                        boolean suc = result == 0;
                        if (suc) {
                            JSONObject jData = jObject.optJSONObject("result_data");
                            if (jData != null) {
                                return jData.optString("ssig_url");
                            }
                        }
                        return null;
                    }
                })
                .execute();
        // Any empty result from execute becomes NetException 9102, so callers never receive an
        // empty URL.
        if (TextUtils.isEmpty(antiLeechUrl)) {
            throw new NetException(9102, "response is NULL");
        }
        Logger.logDebug("AntiLeech", "new url", antiLeechUrl);
        // The key comes from the signed URL, not from origin, so a later lookup by origin hits
        // only when both reduce to the same string once Expires and ssig are stripped.
        cacheUrl(antiLeechUrl);
        return antiLeechUrl;
    }

    /**
     * <p>根据给出的原始URL，查找一个缓存防盗链URL。缓存防盗链URL需要与给出的原始URL的核心部分（去掉Expires与ssig参数）一致，并且距离过期时间有足够的时长。
     * @param origin 原始的防盗链URL
     * @return 缓存的防盗链URL，一般可以使用
     */
    private static String getCachedUrl(String origin) {
        // 判断缓存中是否存在没过期的Url
        if (urlCache != null && !TextUtils.isEmpty(origin)) {
            final String cacheKey = buildCacheKey(origin);
            String cacheUrl = TextUtils.isEmpty(cacheKey) ? null : urlCache.get(cacheKey);
            if (!TextUtils.isEmpty(cacheUrl)) {
                // An entry is reused only with more than 600 seconds left; for example, Expires
                // 300 seconds ahead gives about 300000 ms, below 600000, so the entry is removed
                // and null returned. A missing Expires (0) or a host that is not allowed (-1) also
                // fails this check.
                long cacheExpire = getExpiresSeconds(cacheUrl) * 1000;
                if (cacheExpire > 0 && cacheExpire - System.currentTimeMillis() > 600 * 1000) {
                    return cacheUrl;
                }
                urlCache.remove(cacheKey);
            }
        }
        return null;
    }

    private static void cacheUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            final String cacheKey = buildCacheKey(url);
            if (!TextUtils.isEmpty(cacheKey)) {
                if (urlCache == null) {
                    urlCache = new HashMap<>();
                }
                urlCache.put(cacheKey, url);
            }
        }
    }

    private static String buildCacheKey(String url) {
        // 由于每次返回的URL参数均会发生变化，为了实现缓存，设置key的时候需要做一下处理
        return TextUtils.isEmpty(url) ? null : NetUtils2.removeQueryParam(NetUtils2.removeQueryParam(url, "Expires"), "ssig");
    }

    /**
     * Returns the Expires value in seconds: 0 when an allowed host has no Expires, and -1 for an
     * empty URL, a host not on the allowed list, or any logged exception such as a non-numeric
     * value.
     */
    private static long getExpiresSeconds(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                if (isAllowedHost(uri.getAuthority())) {
                    String expiresStr = uri.getQueryParameter("Expires");
                    return TextUtils.isEmpty(expiresStr) ? 0 : Long.parseLong(expiresStr);
                }
            } catch (Exception e) {
                Logger.logError("AntiLeech", e);
            }
        }
        return -1;
    }
}
