/*
 * Serializable holder for PicType entries; only large has a setter, and bmiddle, large and
 * woriginal have getters.
 */
package com.weibo.planet.feed.model.vlog;

import java.io.Serializable;

public class PicInfosForStatus implements Serializable{
	private PicType bmiddle;
	private PicType large;
	private PicType thumbnail;
	private PicType woriginal;
	public PicType getLarge() {
		return large;
	}
	public void setLarge(PicType large) {
		this.large = large;
	}
	public PicType getBmiddle() {
		return bmiddle;
	}
	public PicType getWoriginal() {
		return woriginal;
	}
}
