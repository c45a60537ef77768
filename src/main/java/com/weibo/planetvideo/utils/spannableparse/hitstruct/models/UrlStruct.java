/*
 * Link target read from JSON, matched against a short URL found in text and opened when tapped.
 * goHitStruct prefers the original URL when it starts with a web or wbplanet prefix and otherwise
 * uses the short URL. doNavigation then either opens the gallery for the first attached picture or
 * routes to the chosen URI, with extras built from ext. Gson fills each field from the JSON key
 * named in its annotation.
 */
package com.weibo.planetvideo.utils.spannableparse.hitstruct.models;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.gallery.GalleryLauncher;
import com.weibo.planetvideo.gallery.model.PicItem;
import com.weibo.planetvideo.utils.BundleUtil;
import com.weibo.planetvideo.utils.spannableparse.hitstruct.base.HitStruct;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UrlStruct implements HitStruct, Serializable {

    @SerializedName("url_type_pic")
    public String urlTypePic;
    @SerializedName("short_url")
    public String url;
    @SerializedName("url_title")
    public String title;
    @SerializedName("ext")
    public JSONObject ext;
    @SerializedName("ori_url")
    public String originalUrl;
    @SerializedName("action_log")
    public JSONObject logs;
    @SerializedName("pic_ids")
    public List<String> picIds;
    @SerializedName("pic_infos")
    public Map<String, PicItem> picInfos;

    /**
     * Matches only when this struct has a non-empty short URL and a non-null title, and that short
     * URL equals the argument exactly.
     */
    public boolean isHitStruct(String url) {
        if (TextUtils.isEmpty(this.url)
                || title == null) {
            return false;
        }
        return this.url.equals(url);
    }

    @Override
    public JSONObject getLogs() {
        return logs;
    }

    /**
     * Returns true whenever a navigation was started, and false only when both originalUrl and url
     * are empty.
     */
    @Override
    public boolean goHitStruct(StatisticsContext context) {
        Bundle bundle = BundleUtil.jsonToBundle(this.ext);
        if (!TextUtils.isEmpty(originalUrl)) {
            if (checkUrl(originalUrl)) {
                doNavigation(context, Uri.parse(originalUrl), bundle);
            } else {
                doNavigation(context, Uri.parse(url), bundle);
            }
            return true;
        }
        if (!TextUtils.isEmpty(url)) {
            doNavigation(context, Uri.parse(url), bundle);
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive prefix test; any value starting with http, including https, passes.
     */
    private boolean checkUrl(String originalUrl) {
        if (originalUrl.startsWith("wbplanet")) {
            return true;
        }
        if (originalUrl.startsWith("https")) {
            return true;
        }
        if (originalUrl.startsWith("http")) {
            return true;
        }
        return false;
    }

    /**
     * An attached picture takes priority: the gallery opens and the uri and bundle are ignored.
     */
    private void doNavigation(StatisticsContext context, Uri uri, Bundle bundle) {
        PicItem item = getPicItem();
        if (item != null) {
            new GalleryLauncher(context).addPicItem(item).launch();
        } else {
            Router.getInstance().build(uri).setExtras(bundle).navigate(context);
        }
    }

    public String getShowText() {
        return title;
    }

    /**
     * Looks up the first picture id in picInfos; returns null when either collection is null or
     * empty, or when that id has no entry.
     */
    public PicItem getPicItem(){
        if (picIds == null || picIds.size() == 0) {
            return null;
        }
        if (picInfos == null || picInfos.size() == 0) {
            return null;
        }
        return picInfos.get(picIds.get(0));
    }
}
