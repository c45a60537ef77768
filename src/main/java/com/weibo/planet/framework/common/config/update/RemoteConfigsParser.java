/*
 * Parses a network response body as a JSON object into RemoteConfigs. It returns null for an empty
 * body or for an object with no keys, and malformed JSON propagates as JSONException.
 */
package com.weibo.planet.framework.common.config.update;

import android.text.TextUtils;

import com.weibo.planet.framework.common.network.IResponse;
import com.weibo.planet.framework.common.network.IResultParser;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigsParser implements IResultParser<RemoteConfigs> {

    @Override
    public RemoteConfigs parse(IResponse response, Type type)
            throws JSONException {
        String jsonString = response.getString();
        if(TextUtils.isEmpty(jsonString))
            return null;
        JSONObject jsonData = new JSONObject(jsonString);
        if(jsonData == null)
            return null;
        JSONArray keys = jsonData.names();
        // names() gives null for an empty object such as {}, so both null and zero length mean
        // there is nothing to wrap.
        if(keys == null || keys.length()==0) {
            return null;
        }
        return new RemoteConfigs(jsonData);
    }

}
