/*
 * One picture offered in several size variants, each a PicInfo parsed from JSON. getOriginal and
 * getSmallPicInfo pick one variant by a fixed preference order, falling through to whichever
 * variants are non-null. getSmallPicInfo's long-picture test reads the integer sizes that
 * PicInfo.calculateSize fills in.
 */
package com.weibo.planetvideo.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PicItem implements Parcelable, Serializable {

    @SerializedName(value = "object_id")
    public String object_id;

    @SerializedName(value = "pic_id")
    public String pic_id;

    @SerializedName(value = "photo_tag")
    public String photo_tag;

    @SerializedName(value = "type")
    public String type = "";

    @SerializedName(value = "pic_status")
    public int pic_status;

    @SerializedName(value = "thumbnail")
    public PicInfo thumbnail;

    @SerializedName(value = "bmiddle")
    public PicInfo bmiddle;

    @SerializedName(value = "middleplus")
    public PicInfo middleplus;

    @SerializedName(value = "large")
    public PicInfo large;

    @SerializedName(value = "original")
    public PicInfo original;

    @SerializedName(value = "largest")
    public PicInfo largest;

    @SerializedName(value = "woriginal")
    public PicInfo woriginal;

    public PicItem() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them. Each variant is read with
     * PicInfo's class loader so its CREATOR can be found, and a variant written as null reads back
     * as null.
     */
    protected PicItem(Parcel in) {
        object_id = in.readString();
        pic_id = in.readString();
        photo_tag = in.readString();
        type = in.readString();
        pic_status = in.readInt();
        thumbnail = in.readParcelable(PicInfo.class.getClassLoader());
        bmiddle = in.readParcelable(PicInfo.class.getClassLoader());
        middleplus = in.readParcelable(PicInfo.class.getClassLoader());
        large = in.readParcelable(PicInfo.class.getClassLoader());
        original = in.readParcelable(PicInfo.class.getClassLoader());
        largest = in.readParcelable(PicInfo.class.getClassLoader());
    }

    public static final Creator<PicItem> CREATOR = new Creator<PicItem>() {
        @Override
        public PicItem createFromParcel(Parcel in) {
            return new PicItem(in);
        }

        @Override
        public PicItem[] newArray(int size) {
            return new PicItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(object_id);
        dest.writeString(pic_id);
        dest.writeString(photo_tag);
        dest.writeString(type);
        dest.writeInt(pic_status);
        dest.writeParcelable(thumbnail, flags);
        dest.writeParcelable(bmiddle, flags);
        dest.writeParcelable(middleplus, flags);
        dest.writeParcelable(large, flags);
        dest.writeParcelable(original, flags);
        dest.writeParcelable(largest, flags);
    }

    /**
     * Prefers woriginal over original, and returns null when neither is set.
     */
    public PicInfo getOriginal() {
        if (null != woriginal) {
            return woriginal;
        }
        if (null != original) {
            return original;
        }
        return null;
    }

    /**
     * The order is: middleplus when big sizes are off, or with big sizes on only if it is tall;
     * then bmiddle; then large (only with big sizes on); then thumbnail; then the original. E.g.
     * with enableBigSize true and a 400×800 middleplus, the ratio 2 fails, so a present bmiddle
     * wins. At 400×1200, middleplus is returned.
     */
    public PicInfo getSmallPicInfo(boolean enableBigSize) {
        if (null != middleplus) {
            if (!enableBigSize)
                return middleplus;
            //检测是否是长图
            if (giveMeTheChance(middleplus)) {
                return middleplus;
            }
        }
        if (null != bmiddle) {
            return bmiddle;
        }

        if (null != large && enableBigSize) {
            return large;
        }
        if (null != thumbnail) {
            return thumbnail;
        }
        PicInfo o = getOriginal();
        if (null != o) {
            return o;
        }
        return null;
    }

    /**
     * True when both sizes are positive and height divided by width, as integer division, is at
     * least 3. Unlike PicInfo.isLongPic, wide pictures do not pass: 300×900 passes, 900×300 does
     * not.
     */
    private boolean giveMeTheChance(PicInfo picInfo) {
        if (picInfo.heightSize > 0 && picInfo.widthSize > 0) {
            if (picInfo.heightSize / picInfo.widthSize >= 3) {
                return true;
            }
        }
        return false;
    }
}
