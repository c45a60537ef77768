/*
 * Serializable image entry whose width and height are stored as strings and converted to int on
 * every read by ParseIntForSina.
 */
package com.weibo.planetvideo.feed.model.vlog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PicType implements Serializable {

    /**
     * Returns 0 for null or empty input. A string with '.' after its first character is parsed as
     * a float and truncated, so "720.9" gives 720. Any other string goes to Integer.parseInt,
     * which throws NumberFormatException on non-numeric text.
     */
    public static int ParseIntForSina(String str) {
        int num = 0;
        if (str == null || str.length() == 0) {
            return 0;
        }
        int point = str.indexOf('.');
        if (point > 0) {
            float dum = Float.parseFloat(str);
            num = (int) dum;
        } else {
            num = Integer.parseInt(str);
        }
        return num;
    }
    /**
     * url 地址
     */
    private String url;
    /**
     * The JSON keys "width" and "height" map to string fields so that decimal values can still be
     * read.
     */
    @SerializedName("width")
    private String widthStr;
    @SerializedName("height")
    private String heightStr;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int width, int height) {
        widthStr = String.valueOf(width);
        heightStr = String.valueOf(height);
    }

    public int getWidth() {
        return ParseIntForSina(widthStr);
    }

    public int getHeight() {
        return ParseIntForSina(heightStr);
    }
}
