/*
 * Abstract base for composer attachments that carries one integer kind code, which starts at -1
 * until something sets it. It writes that code to a Parcel as a single int and reads it back the
 * same way. Subclasses supply initIntentData to fill themselves from a Bundle, and may override
 * needBindView and isValid, which both default to true.
 */
package com.weibo.planetvideo.composer.send.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class Accessory implements Parcelable, Serializable {
    public static final int ACCESSORY_VALUE_DEFAULT = -1;


    /**
     * 图片
     */
    public static final int ACCESSORY_TYPE_PIC = 0;
    /**
     * 文本
     */
    public static final int ACCESSORY_TYPE_TEXT = 1;

    /**
     * 评论
     */
    public static final int ACCESSORY_TYPE_COMMENT = 2;
    /**
     * 前贴
     */
    public static final int ACCESSORY_TYPE_FOREARD = 3;
    /**
     * 回复评论
     */
    public static final int ACCESSORY_TYPE_REPLY_COMMENT = 4;
    /**
     * 直接发视频
     */
    public static final int ACCESSORY_TYPE_VIDEO = 5;
    /**
     * 第三方应用页
     */
    public static final int ACCESSORY_TYPE_THIRD_APP = 6;

    /**
     * 位置选择附件
     */
    public static final int ACCESSORY_TYPE_LOCATION_SELECT = 7;

    /**
     * 从指定群发送
     */
    public static final int ACCESSORY_TYPE_GROUP_TYPE = 8;
    /**
     * Stays at ACCESSORY_VALUE_DEFAULT until setType or the Parcel constructor assigns one of the
     * ACCESSORY_TYPE_ codes.
     */
    private int type = ACCESSORY_VALUE_DEFAULT;


    public Accessory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }

    /**
     * Reads back the single int that writeToParcel wrote, so any subclass that parcels more fields
     * has to keep this int first in both directions.
     */
    protected Accessory(Parcel in) {
        this.type = in.readInt();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean needBindView() {
        return true;
    }

    public boolean isValid() {
        return true;
    }

    public abstract void initIntentData(Bundle bundle);

}
