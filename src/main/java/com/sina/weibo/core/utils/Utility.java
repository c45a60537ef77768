/*
 * Collects static helpers for the SDK core: reading a package's signing-certificate digest and
 * version name, converting dp to pixels, splitting a URL or URI query into a Bundle,
 * Base64-encoding bytes, building user-agent strings, and merging module descriptions into one
 * JSON array. Every method except encodeBytes first asks PatchProxy whether a redirect is set
 * through changeQuickRedirect, and returns the dispatched result instead of running its own body
 * when it is. parseUrl and parseUri both hand their query text to decodeUrl. generateUA(Context)
 * relies on getVersion for its version segment.
 */
package com.sina.weibo.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.WbSdk;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    /**
     * Charset handed to URLDecoder for both keys and values in decodeUrl.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Static hook read by PatchProxy at the top of each patched method; when isSupport reports no
     * redirect, the method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Standard Base64 alphabet: indexes 0 to 63 are the 6-bit digits, and index 64 is the '=' pad
     * that encodeBytes picks for missing input bytes.
     */
    private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    /**
     * Reverse lookup from a character code to its 6-bit value, filled by the static block below.
     */
    private static byte[] codes = new byte[256];

    static {
        // Every entry starts at -1, so any character outside the 64 digits, '=' included, maps to
        // no value.
        for (int i = 0; i < 256; i++) codes[i] = -1;
        // Each range gets consecutive values matching its position in alphabet, e.g. 'C' becomes
        // 2, 'c' becomes 28 and '2' becomes 54.
        for (int i = 'A'; i <= 'Z'; i++) codes[i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++) codes[i] = (byte) (i - 'a' + 26);
        for (int i = '0'; i <= '9'; i++) codes[i] = (byte) (i - '0' + 52);
        codes['+'] = 62;
        codes['/'] = 63;
    }

    public static String getSign(Context context, String pkg) {
        if (PatchProxy.isSupport(new Object[]{context,pkg},null,changeQuickRedirect,true,147,
                new Class[]{Context.class, String.class}, String.class)){
            return (String) PatchProxy.accessDispatch(new Object[]{context,pkg},null,changeQuickRedirect,true,147,
                    new Class[]{Context.class, String.class}, String.class);
        }
        try {
            // A package that is not installed throws NameNotFoundException here and ends in a null
            // return.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            if (pinfo != null) {
                Signature[] signs = pinfo.signatures;
                if (signs != null && signs.length > 0) {
                    // Only the first certificate is digested, so the result reflects signs[0] even
                    // when a package carries several signatures.
                    return MD5.hexdigest(signs[0].toByteArray());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null also covers a missing PackageInfo, a null or empty signature array, and any other
        // exception during the lookup.
        return null;
    }

    public static int dip2px(int dp, Context context) {
        if (PatchProxy.isSupport(new Object[]{new Integer(dp),context},null,changeQuickRedirect,true,148,
                new Class[]{int.class, Context.class}, int.class)){
            return ((Integer) PatchProxy.accessDispatch(new Object[]{new Integer(dp),context},null,changeQuickRedirect,true,148,
                    new Class[]{int.class, Context.class}, int.class));
        }
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px instead of the truncated 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAid(Context context, String appKey) {

        if (PatchProxy.isSupport(new Object[]{context,appKey},null,changeQuickRedirect,true,149,
                new Class[]{Context.class, String.class}, String.class)){
            return (String) PatchProxy.accessDispatch(new Object[]{context,appKey},null,changeQuickRedirect,true,149,
                    new Class[]{Context.class, String.class}, String.class);
        }
        // context and appKey reach only the patch dispatch above; the normal path returns whatever
        // WbSdk.getAid() holds.
        return WbSdk.getAid();
    }


    public static Bundle parseUrl(String url) {
        if (PatchProxy.isSupport(new Object[]{url},null,changeQuickRedirect,true,150,
                new Class[]{String.class}, Bundle.class)){
            return (Bundle) PatchProxy.accessDispatch(new Object[]{url},null,changeQuickRedirect,true,150,
                    new Class[]{String.class}, Bundle.class);
        }
        try {
            // java.net.URL rejects text without a recognised protocol, which ends in the catch and
            // a null result; a URL with no query gives getQuery() null and so an empty Bundle.
            URL u = new URL(url);
            return decodeUrl(u.getQuery());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bundle parseUri(String uri) {
        if (PatchProxy.isSupport(new Object[]{uri},null,changeQuickRedirect,true,151,
                new Class[]{String.class}, Bundle.class)){
            return (Bundle) PatchProxy.accessDispatch(new Object[]{uri},null,changeQuickRedirect,true,151,
                    new Class[]{String.class}, Bundle.class);
        }
        try {
            // java.net.URI also accepts relative references and custom schemes; a syntax error
            // yields null.
            URI u = new URI(uri);
            return decodeUrl(u.getQuery());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bundle decodeUrl(String s) {
        if (PatchProxy.isSupport(new Object[]{s},null,changeQuickRedirect,true,152,
                new Class[]{String.class}, Bundle.class)){
            return (Bundle) PatchProxy.accessDispatch(new Object[]{s},null,changeQuickRedirect,true,152,
                    new Class[]{String.class}, Bundle.class);
        }
        // A fresh Bundle is returned even for a null query, so the caller gets an empty Bundle
        // rather than null.
        Bundle params = new Bundle();
        if (s != null) {
            String[] array = s.split("&");
            for (String parameter : array) {
                // Pieces are split on every '=', and only one- or two-part results are stored: for
                // "a=1&b&c=x=y", a maps to "1", b maps to "" and c is dropped. "a=" also gives "",
                // because String.split drops trailing empty strings.
                String v[] = parameter.split("=");
                try {
                    if (v.length == 2) {
                        // A repeated key keeps the value of its last occurrence, because putString
                        // overwrites.
                        params.putString(URLDecoder.decode(v[0], DEFAULT_CHARSET), URLDecoder.decode(v[1], DEFAULT_CHARSET));
                    } else if (v.length == 1) {
                        params.putString(URLDecoder.decode(v[0], DEFAULT_CHARSET), "");
                    }
                } catch (UnsupportedEncodingException e) {
                    // A decoding failure loses only this pair; the loop goes on with the rest.
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    public static byte[] encodeBytes(byte[] source) {
        // Output length rounds the input up to whole 3-byte groups of four characters each: 4
        // input bytes give (4 + 2) / 3 * 4 = 8.
        byte[] dest = new byte[(source.length + 2) / 3 * 4];
        int sidx = 0;
        int didx = 0;
        for (; sidx < source.length; ) {
            boolean hasSecond = sidx + 1 < source.length;
            boolean hasThird = sidx + 2 < source.length;
            // Up to three bytes are packed into a 24-bit value, with missing ones as zero; masking
            // with 0xff stops sign extension of negative bytes.
            int bits = (source[sidx] & 0xff) << 8;
            bits |= hasSecond ? (source[sidx + 1] & 0xff) : 0;
            bits <<= 8;
            bits |= hasThird ? (source[sidx + 2] & 0xff) : 0;
            // missing input bytes are padded with '='
            dest[didx + 3] = (byte) alphabet[hasThird ? (bits & 0x3f) : 64];
            bits >>= 6;
            dest[didx + 2] = (byte) alphabet[hasSecond ? (bits & 0x3f) : 64];
            bits >>= 6;
            dest[didx + 1] = (byte) alphabet[bits & 0x3f];
            bits >>= 6;
            dest[didx + 0] = (byte) alphabet[bits & 0x3f];
            // Advancing by 3 and 4 keeps both indexes on group boundaries, so a final partial
            // group still fills exactly four output slots.
            sidx += 3;
            didx += 4;
        }
        return dest;
    }

    public static String generateUA(Context context) {
        if (PatchProxy.isSupport(new Object[]{context},null,changeQuickRedirect,true,153,
                new Class[]{Context.class}, String.class)){
            return (String) PatchProxy.accessDispatch(new Object[]{context},null,changeQuickRedirect,true,153,
                    new Class[]{Context.class}, String.class);
        }
        StringBuilder sb = new StringBuilder();
        // The result has the form MANUFACTURER-MODEL__paas__version__android__android followed by
        // the OS release string.
        sb.append(Build.MANUFACTURER);
        sb.append("-").append(Build.MODEL);
        sb.append("__").append("paas");
        sb.append("__");
        try {
            // Whitespace runs become single underscores, e.g. "1.2 beta" turns into "1.2_beta". A
            // NameNotFoundException, or a null versionName whose replaceAll throws, falls back to
            // "unknown".
            sb.append(getVersion(context).replaceAll("\\s+", "_"));
        } catch (Exception e) {
            sb.append("unknown");
        }

        sb.append("__").append("android");
        sb.append("__android").append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    public static String generateUA() {
        if (PatchProxy.isSupport(new Object[]{},null,changeQuickRedirect,true,154,
                new Class[0], String.class)){
            return (String) PatchProxy.accessDispatch(new Object[]{},null,changeQuickRedirect,true,154,
                    new Class[0], String.class);
        }
        StringBuilder sb = new StringBuilder();
        // Shorter form joined with single underscores: MANUFACTURER-MODEL_release followed by the
        // fixed SDK tag.
        sb.append(Build.MANUFACTURER);
        sb.append("-").append(Build.MODEL);
        sb.append("_").append(Build.VERSION.RELEASE);
        sb.append("_weibosdk_0041005000_android");
        return sb.toString();
    }

    public static String getVersion(Context context) throws PackageManager.NameNotFoundException {
        if (PatchProxy.isSupport(new Object[]{context},null,changeQuickRedirect,true,155,
                new Class[]{Context.class}, String.class)){
            return (String) PatchProxy.accessDispatch(new Object[]{context},null,changeQuickRedirect,true,155,
                    new Class[]{Context.class}, String.class);
        }
        PackageManager packageManager = context.getPackageManager();
        // Looks up the calling app's own package; a failure propagates to the caller as
        // NameNotFoundException.
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return null;
        }
        // versionName is null when the manifest declares none.
        return packageInfo.versionName;
    }

    public static String getSdkContent(Context context) {
        if (PatchProxy.isSupport(new Object[]{context},null,changeQuickRedirect,true,156,
                new Class[]{Context.class}, String.class)){
            return (String) PatchProxy.accessDispatch(new Object[]{context},null,changeQuickRedirect,true,156,
                    new Class[]{Context.class}, String.class);
        }
        // Module entries are appended in the fixed order core, sdk, im, ad, push, skipping any
        // whose stored text is null or empty.
        JSONArray sdkArray = new JSONArray();
        try {
            String coreInfo = FileUtils.getModule(context, "core");
            if (!TextUtils.isEmpty(coreInfo)) {
                // All five parses share one try, so text that is not a JSON object stops the
                // sequence: modules already added stay and later ones are skipped.
                JSONObject object = new JSONObject(coreInfo);
                sdkArray.put(object);
            }
            String sdkInfo = FileUtils.getModule(context, "sdk");
            if (!TextUtils.isEmpty(sdkInfo)) {
                JSONObject object = new JSONObject(sdkInfo);
                sdkArray.put(object);
            }
            String imInfo = FileUtils.getModule(context, "im");
            if (!TextUtils.isEmpty(imInfo)) {
                JSONObject object = new JSONObject(imInfo);
                sdkArray.put(object);
            }
            String adInfo = FileUtils.getModule(context, "ad");
            if (!TextUtils.isEmpty(adInfo)) {
                JSONObject object = new JSONObject(adInfo);
                sdkArray.put(object);
            }
            String pushInfo = FileUtils.getModule(context, "push");
            if (!TextUtils.isEmpty(pushInfo)) {
                JSONObject object = new JSONObject(pushInfo);
                sdkArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With nothing added the result is "[]".
        return sdkArray.toString();
    }
}
