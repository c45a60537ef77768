/*
 * Image url with width and height kept as strings under the JSON keys "width" and "height",
 * converted to int when read.
 */
package com.weibo.planet.feed.model.vlog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PicType implements Serializable{
	private String url;
	@SerializedName("width")
	private String widthStr;
	@SerializedName("height")
	private String heightStr;
	/**
	 * Null or empty gives 0; a dot past the first character parses as float and truncates, so
	 * "120.7" gives 120; anything else goes to Integer.parseInt, which throws on non-numeric text.
	 */
	public static int ParseIntForSina(String strIn) {
        if (strIn == null || strIn.length() == 0) {
            return 0;
        }
        if (strIn.indexOf('.') > 0) {
            float f = Float.parseFloat(strIn);
            return (int) f;
        } else {
            return Integer.parseInt(strIn);
        }
    }
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getHeight() {
		return ParseIntForSina(heightStr);
	}
	public void setSize(int width, int height) {
		this.widthStr = String.valueOf(width);
		this.heightStr=String.valueOf(height);
	}
	public int getWidth() {
		return ParseIntForSina(widthStr);
	}
}
