/*
 * Holds a cookie set with its expiry and uid, in two shapes: a name-to-value map that Gson fills
 * from the JSON key "cookie", and a list of pairs that only the JSONObject constructor or
 * setCookieList fills. The list is transient, so Java serialization skips it. Which shape is
 * populated depends on how the object was built, since no code here derives one from the other.
 */
package com.weibo.planetvideo.framework.account.model;

import androidx.core.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CookieData implements Serializable {
    private static final long serialVersionUID = -264343991749765119L;

    @SerializedName("cookie")
    private Map<String, String> cookieMap;
    private transient List<Pair<String, String>> cookieList;
    private long expire;
    private String uid;

    public CookieData() {

    }

    public CookieData(JSONObject jsonObject) {
        // A null object leaves every field at its default, so getCookieList then returns null, not
        // an empty list.
        if (jsonObject == null) {
            return;
        }
        cookieList = new ArrayList<>();
        expire = jsonObject.optLong("expire", 0L);
        uid = jsonObject.optString("uid", "");
        JSONObject cookieObject = jsonObject.optJSONObject("cookie");
        if (cookieObject != null) {
            Iterator<String> keys = cookieObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each key becomes a pair in iteration order, and optString turns a non-string
                // value into text: {"a":1} yields ("a","1").
                String value = cookieObject.optString(key, "");
                Pair<String, String> pair = new Pair<>(key, value);
                cookieList.add(pair);
            }
        }
    }

    public List<Pair<String, String>> getCookieList() {
        return cookieList;
    }

    public void setCookieList(List<Pair<String, String>> cookieList) {
        this.cookieList = cookieList;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Map<String, String> getCookieMap() {
        return cookieMap;
    }
}
