/*
 * Maps a user-profile JSON object onto public string fields, and its getters turn null into "".
 * Equality and hashing rest only on getId, so two instances with the same effective id count as
 * the same user whatever their other fields hold.
 */
package com.weibo.planet.framework.account.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weibo.planet.framework.common.network.base.GsonResultParser;
import com.weibo.planet.framework.common.network.parser.Parser;

import java.io.Serializable;

import org.json.JSONObject;

@Parser(GsonResultParser.class)
@Keep
public class JsonUserInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1413119938299303738L;
    public String id;
    public String idstr;
    public String screen_name;
    public String profile_image_url;
    public String name;

    public JsonUserInfo(JSONObject json) {
        super(json);
    }

    /**
     * optString gives "" for an absent key, so after this call none of the five fields is null; a
     * null object throws NullPointerException.
     */
    @Override
    public BaseModel initFromJsonObject(JSONObject object) {
        id = object.optString("id");
        idstr = object.optString("idstr");
        screen_name = object.optString("screen_name");
        profile_image_url = object.optString("profile_image_url");
        name = object.optString("name");
        return this;
    }

    /**
     * Prefers idstr and falls back to id, then to "". For example, idstr "" with id "123" returns
     * "123", and both null return "". The result is never null.
     */
    public String getId() {
        if (!TextUtils.isEmpty(idstr)) {
            return idstr;
        }
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreenName() {
        return screen_name == null ? "" : screen_name;
    }

    public void setScreenName(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getProfileImageUrl() {
        return profile_image_url == null ? "" : profile_image_url;
    }

    public void setProfileImageUrl(String url) {
        this.profile_image_url = url;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The exact-class check keeps a subclass instance from equalling a base instance. Both sides
     * go through getId, so an empty idstr falls back to id on each side alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        JsonUserInfo info = (JsonUserInfo) obj;
        return getId().equals(info.getId());
    }

    /**
     * Uses only getId, matching equals; because getId never returns null this cannot throw. The
     * result is 31 plus the id's hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getId().hashCode();
        return result;
    }
}
