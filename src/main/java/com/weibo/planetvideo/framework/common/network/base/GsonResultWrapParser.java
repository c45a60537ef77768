/*
 * Unwraps a JSON object reply and maps only its result member onto the requested type.
 */
package com.weibo.planetvideo.framework.common.network.base;

import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.IResultParser;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用gson解析返回数据
 */
public class GsonResultWrapParser<T> implements IResultParser<T>{

    @Override
    public T parse(IResponse response, Type classType) throws JSONException {
        String rawData = response.getString();
        JSONObject jsonObject = new JSONObject(rawData);
        // optInt gives 0 when errno is absent or not numeric, so those replies count as success;
        // any non-zero code returns null rather than throwing.
        int errno = jsonObject.optInt("errno");
        if(errno != 0){
            return null;
        }
        return JsonUtils.fromJsonType(jsonObject.optString("result"), classType);
    }

}
