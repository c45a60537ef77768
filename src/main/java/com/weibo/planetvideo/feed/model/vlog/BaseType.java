/*
 * Abstract serializable base whose toJson turns any subclass instance into JSON with a new Gson
 * each call.
 */
package com.weibo.planetvideo.feed.model.vlog;

import com.google.gson.Gson;

import java.io.Serializable;

public abstract class BaseType implements Serializable {
    public String toJson() {
        return new Gson().toJson(this);
    }
}
