/*
 * Appends Bundle entries as query parameters to a URL string. buildCompleteUrl parses the string,
 * and buildCompleteUri copies each bundle key and stringified value onto a builder from that URI.
 * The rebuilt URI is returned as text.
 */
package com.sina.weibo.core.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class UriUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String buildCompleteUrl(String targetUrl, Bundle params) {
        if (PatchProxy.isSupport(new Object[]{targetUrl, params}, null, changeQuickRedirect, true, 158, new Class[]{String.class, Bundle.class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{targetUrl, params}, null, changeQuickRedirect, true, 158, new Class[]{String.class, Bundle.class}, String.class);
        } else if (TextUtils.isEmpty(targetUrl)) {
            return targetUrl;
        } else {
            Uri oUri = buildCompleteUri(Uri.parse(targetUrl), params);
            // Falls back to the original string when the helper yields null.
            if (oUri != null) {
                return oUri.toString();
            }
            return targetUrl;
        }
    }

    private static Uri buildCompleteUri(Uri targetUri, Bundle extras) {
        if (PatchProxy.isSupport(new Object[]{targetUri, extras}, null, changeQuickRedirect, true, 159, new Class[]{Uri.class, Bundle.class}, Uri.class)) {
            return (Uri) PatchProxy.accessDispatch(new Object[]{targetUri, extras}, null, changeQuickRedirect, true, 159, new Class[]{Uri.class, Bundle.class}, Uri.class);
        } else if (extras == null || extras.isEmpty()) {
            return targetUri;
        } else {
            Uri.Builder oUriBuilder = targetUri.buildUpon();
            // Keys are added in keySet iteration order. Existing parameters are kept and the same
            // key is appended rather than replaced: "/p?a=1" with {a: 2} becomes "/p?a=1&a=2".
            for (String key : extras.keySet()) {
                // String.valueOf turns a null value into the text "null" and other values into
                // their toString; appendQueryParameter percent-encodes both key and value.
                oUriBuilder.appendQueryParameter(key, String.valueOf(extras.get(key)));
            }
            return oUriBuilder.build();
        }
    }
}
