package com.weibo.planetvideo.framework.account.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model filled from a JSON object by its own initFromJsonObject.
 */
public abstract class BaseAuthModel {

    public BaseAuthModel() {
    }

    /**
     * Text that is no JSON object throws IllegalArgumentException.
     */
    public BaseAuthModel(String jsonString) {
        try {
            initFromJsonObject(new JSONObject(jsonString));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public BaseAuthModel(JSONObject jsonObject) {
        initFromJsonObject(jsonObject);
    }

    public abstract BaseAuthModel initFromJsonObject(JSONObject jsonObject);
}
