package com.weibo.planetvideo.framework.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class UriBundleUtils {

    /**
     * A null or empty bundle returns uri unchanged. Null values are skipped and others are written
     * via String.valueOf; parameters are appended, so existing ones with the same key remain.
     */
    public static Uri appendBundle(Uri uri, Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return uri;
        }

        Uri.Builder builder = uri.buildUpon();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                continue;
            }
            builder.appendQueryParameter(key, String.valueOf(value));
        }

        return builder.build();
    }

    public static String appendBundleToUrl(String url, Bundle bundle) {
        Uri uri = Uri.parse(url);
        uri = appendBundle(uri, bundle);
        if (uri != null) {
            return uri.toString();
        }
        return null;
    }

    public static Bundle parseQueryToBundle(String url) {
        Bundle bundle = new Bundle();
        Uri uri = Uri.parse(url);

        // Scheme-less input is prefixed so its first segment parses as a host: "video?id=1" gives
        // {_host: "video", id: "1"}.
        if (TextUtils.isEmpty(uri.getScheme())) {
            url = "wbplanet://" + url;
            uri = Uri.parse(url);
        }

        if(!TextUtils.isEmpty(uri.getHost())) {
            bundle.putString("_host",uri.getHost());
        }

        // A repeated key keeps only its first value, and a query key named "_host" overwrites the
        // host entry.
        for (String key : uri.getQueryParameterNames()) {
            bundle.putString(key, uri.getQueryParameter(key));
        }
        return bundle;
    }

}
