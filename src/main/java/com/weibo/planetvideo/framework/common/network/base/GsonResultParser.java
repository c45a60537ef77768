/*
 * Maps the whole response body straight onto the requested type through JsonUtils.fromJsonType,
 * with no envelope checks, so the body itself must match that type's JSON shape.
 */
package com.weibo.planetvideo.framework.common.network.base;

import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.IResultParser;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.lang.reflect.Type;

/**
 * 使用gson解析返回数据
 */
public class GsonResultParser<T> implements IResultParser<T> {

    @Override
    public T parse(IResponse response, Type classType) {
        // 直接调用gson fromjson 返回实例对象
        return JsonUtils.fromJsonType(response.getString(), classType);
    }

}
