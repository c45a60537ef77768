/*
 * Holds a login cookie set in two shapes: a name-to-value map that Gson fills from the "cookie"
 * key, or, when built from a JSONObject, an ordered list of name/value pairs together with expiry
 * and uid. The JSON constructor sets the list, expire and uid and leaves the map untouched.
 */
package com.weibo.planet.framework.account.model;

import android.support.annotation.Keep;
import android.support.v4.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class CookieData implements Serializable {
    private static final long serialVersionUID = -264343991749765119L;

    @SerializedName("cookie")
    private Map<String, String> cookieMap;

    /**
     * Transient, so both Java serialization and Gson skip it; a deserialized instance has a null
     * list until setCookieList is called.
     */
    private transient List<Pair<String, String>> cookieList;
    private long expire;
    private String uid;

    public CookieData() {
    }

    /**
     * A null obj leaves every field at its default (list null, expire 0, uid null). Missing keys
     * give expire 0 and uid "". Each key of the nested "cookie" object becomes one pair in
     * iterator order, e.g. {"cookie":{"a":"1","b":"2"}} yields ("a","1"),("b","2").
     */
    public CookieData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // Created before parsing so the list is non-null, possibly empty, whenever obj is
        // non-null, even with no "cookie" key.
        cookieList = new ArrayList<>();
        expire = obj.optLong("expire", 0);
        uid = obj.optString("uid", "");
        JSONObject cookieObj = obj.optJSONObject("cookie");
        if (cookieObj != null) {
            Iterator<String> iterator = cookieObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = cookieObj.optString(key, "");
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
