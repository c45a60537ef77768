package com.weibo.planetvideo.framework.gson;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Gson converts this type through ExtraJSONArrayParser instead of reflecting over its fields.
 * Serializable lets instances go through Java serialization.
 */
@JsonAdapter(ExtraJSONArrayParser.class)
public class ExtraJSONArray extends JSONArray implements Serializable {

    private static final long serialVersionUID = -4982655495177552755L;

    public ExtraJSONArray() {
    }

    public ExtraJSONArray(Collection copyFrom) {
        super(copyFrom);
    }

    public ExtraJSONArray(JSONTokener x) throws JSONException {
        super(x);
    }

    public ExtraJSONArray(String json) throws JSONException {
        super(json);
    }

    public ExtraJSONArray(Object array) throws JSONException {
        super(array);
    }

}
