/*
 * A mutable pair of strings whose setters return the same instance, so calls can be chained.
 */
package com.weibo.planetvideo.framework.abtest;

public class StringPair {

	public String first;
	public String second;
	
	public StringPair setFirst(String first) {
		this.first = first;
		return this;
	}

	public StringPair setSecond(String second) {
		this.second = second;
		return this;
	}
}
