/*
 * Builds the string keys that identify cached media and manifests, and supplies the default cache
 * directories. Keys come from the Base64 of the URI path rather than the full URI, so the host and
 * most query parameters do not change the key. The exceptions are the mpflag value for media keys
 * and non-allowed hosts for manifest keys when switch 46 is on. The default directories are
 * derived from the PlayerManager context and written back into PlayerManager.
 */
package com.sina.weibo.player.cache;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.utils.AntiLeechUtils;

public class CacheKeys {

    public static String buildCacheKey(String scheme, String uri,String tag) {
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(uri) ||TextUtils.isEmpty(tag)){
            return null;
        }
        String uriEncode =  "";
        try{
            StringBuilder hashSourceBuilder = new StringBuilder();
            Uri tempUri = Uri.parse(uri);
            if(tempUri != null){
                String path = tempUri.getPath();
                if (!TextUtils.isEmpty(path)) {
                    hashSourceBuilder.append(path);
                }
                String mpflagValue = tempUri.getQueryParameter("mpflag");
                if (!TextUtils.isEmpty(mpflagValue)) {
                    hashSourceBuilder.append("mpflag");
                    hashSourceBuilder.append(mpflagValue);
                }
                uriEncode = Base64.encodeToString(hashSourceBuilder.toString().getBytes(), Base64.DEFAULT);
            }
        }catch (Exception e){}

        //scheme不能为空
        String key = scheme + "_" + uriEncode+"_"+tag;
        if (!TextUtils.isEmpty(key)) {
            return key.replace("\n", "").replace(":", "");
        }

        return uri;
    }

    /**
     * Returns the manifest cache key.
     */
    public static String buildManifestKey(String scheme, String uri) {
        // Returns null when the URI has no path or no host. With switch 46 on, allowed hosts get
        // scheme + "_" + Base64(path), and any other host gets scheme + "_" + the raw URI, query
        // included. With 46 off, the key is always the Base64 form. Unlike buildCacheKey, mpflag
        // is ignored here.
        Uri tempUri = Uri.parse(uri);
        if(tempUri == null){
            return null;
        }
        String path = tempUri.getPath();
        String authority = tempUri.getHost();
        if(TextUtils.isEmpty(path) || TextUtils.isEmpty(authority)){
            return null;
        }
        if (StrategyRegistry.isEnabled(46)) {
            if (AntiLeechUtils.isAllowedHost(authority)) {
                String uriEncode = Base64.encodeToString(path.getBytes(), Base64.DEFAULT).replace("\n", "");
                return scheme + "_" + uriEncode;
            }else{
                return scheme + "_" + uri;
            }
        }else {
            String uriEncode = Base64.encodeToString(path.getBytes(), Base64.DEFAULT).replace("\n", "");
            return scheme + "_" + uriEncode;
        }
    }

    /**
     * Each default lives under the app cache dir, e.g. "<cache>/.video_cache" and
     * "<cache>/.manifest_cache". The result is stored in PlayerManager so later calls reuse it.
     * Without a context set, getContext() returns null and this throws NullPointerException.
     */
    public static CacheDirs getOrCreateCacheDirs() {
        CacheDirs cacheDirs = PlayerManager.getInstance().getCacheDirs();
        if (cacheDirs == null) {
            String parent = PlayerManager.getInstance().getContext().getCacheDir().getAbsolutePath();
            cacheDirs = new CacheDirs();
            cacheDirs.cacheDir = parent + "/.video_cache";
            cacheDirs.manifestDir = parent + "/.manifest_cache";
            PlayerManager.getInstance().setCacheDirs(cacheDirs);
        }
        return cacheDirs;
    }
}
