/*
 * Serializable base whose toJson writes the subclass's fields with a new Gson.
 */
package com.weibo.planet.feed.model.vlog;

import com.google.gson.Gson;

import java.io.Serializable;

public abstract class BaseType implements Serializable{
	public String toJson(){
		return new Gson().toJson(this);
	}
}
