package com.weibo.planetvideo.framework.gson;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Gson converts this type through ExtraJSONObjectParser instead of reflecting over its fields.
 * Serializable lets instances go through Java serialization.
 */
@JsonAdapter(ExtraJSONObjectParser.class)
public class ExtraJSONObject extends JSONObject implements Serializable {
    /**
     * compatibility for Serializable
     * if the signature was changed, this field should be changed.
     * if not, this field should not be changed
     */
    private static final long serialVersionUID = -7210135431942090192L;

    public ExtraJSONObject() {
    }

    public ExtraJSONObject(Map copyFrom) {
        super(copyFrom);
    }

    public ExtraJSONObject(JSONTokener x) throws JSONException {
        super(x);
    }

    public ExtraJSONObject(String json) throws JSONException {
        super(json);
    }

    public ExtraJSONObject(JSONObject copyFrom, String[] names) throws JSONException {
        super(copyFrom, names);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ExtraJSONObject)) {
            return false;
        }

        ExtraJSONObject anotherExtra = (ExtraJSONObject) o;
        String thisJsonStr = this.toString();
        String anotherJsonStr = anotherExtra.toString();

        boolean isEquals = false;
        if (thisJsonStr != null) {
            isEquals = thisJsonStr.equals(anotherJsonStr);
        } else if (anotherJsonStr == null) {
            isEquals = true;
        }
        return isEquals;
    }
}
