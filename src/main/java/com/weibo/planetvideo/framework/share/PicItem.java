/*
 * Gson-mapped share image: a picture URL plus a type string.
 */
package com.weibo.planetvideo.framework.share;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PicItem implements Serializable {
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_GAUSSIAN = "gaussian";

    @SerializedName("picUrl")
    public String picUrl;
    /**
     * Stays TYPE_DEFAULT when the parsed JSON has no type key.
     */
    @SerializedName("type")
    public String type = TYPE_DEFAULT;
}
