/*
 * Serializable base whose toJson writes the runtime object's fields with a new default Gson on
 * each call.
 */
package com.weibo.planetvideo.framework.base;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 可转换为JSON的基类
 *
 */
public abstract class BaseType implements Serializable {


    public String toJson() {
        return new Gson().toJson(this);
    }
}
