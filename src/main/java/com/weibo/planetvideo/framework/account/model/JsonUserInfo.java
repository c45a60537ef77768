/*
 * Holds a user's id, string id, screen name, profile image URL and name parsed from a JSONObject,
 * with getters that never return null. initFromJsonObject fills all five fields and returns this,
 * while the constructor hands the object to BaseAuthModel. Identity is the value of getId, which
 * both equals and hashCode use.
 */
package com.weibo.planetvideo.framework.account.model;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.common.network.base.GsonResultParser;
import com.weibo.planetvideo.framework.common.network.parser.Parser;

import java.io.Serializable;

import org.json.JSONObject;

@Parser(GsonResultParser.class)
public class JsonUserInfo extends BaseAuthModel implements Serializable {
    private static final long serialVersionUID = 1413119938299303738L;
    public String id;
    public String idstr;
    public String screen_name;
    public String profile_image_url;
    public String name;

    public JsonUserInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public BaseAuthModel initFromJsonObject(JSONObject jsonObject) {
        // optString with no fallback yields "" for a missing key, so after this method no field is
        // null, though a missing key and an empty value look the same.
        id = jsonObject.optString("id");
        idstr = jsonObject.optString("idstr");
        screen_name = jsonObject.optString("screen_name");
        profile_image_url = jsonObject.optString("profile_image_url");
        name = jsonObject.optString("name");
        return this;
    }

    public String getId() {
        // idstr wins when non-empty; otherwise id is used, or "" when id is null. Example: idstr
        // "" and id "42" give "42".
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

    public void setProfileImageUrl(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a JsonUserInfo, even
        // with the same id.
        if (getClass() != o.getClass()) {
            return false;
        }
        JsonUserInfo user = (JsonUserInfo) o;
        // Two objects that both lack any id compare equal, because both getId calls return "".
        return getId().equals(user.getId());
    }

    @Override
    public int hashCode() {
        // Derived from getId, like equals, so equal objects always hash alike.
        return 31 + getId().hashCode();
    }
}
