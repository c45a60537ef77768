/*
 * One image variant as Gson reads it through PicInfoDataParser: a URL, width and height kept as
 * strings, a cut type and a type. calculateSize turns the strings into the transient integer sizes
 * that isLongPic and getTag use. It must run first, or a freshly built object still reports 1×1.
 * Parcelling writes all seven fields in a fixed order that the Parcel constructor reads back.
 */
package com.weibo.planetvideo.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonAdapter(value = PicInfoDataParser.class)
public class PicInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 9057510875576598576L;

    @SerializedName(value = "url")
    public String url;

    @SerializedName(value = "width")
    public String width;

    @SerializedName(value = "height")
    public String height;

    @SerializedName(value = "cut_type")
    public int cut_type;

    @SerializedName(value = "type")
    public String type;//有点类似 gif

    /**
     * Transient, so Java serialization skips these, but parcels still carry them.
     */
    public transient int widthSize = 1;
    public transient int heightSize = 1;

    public PicInfo() {

    }


    protected PicInfo(Parcel in) {
        url = in.readString();
        width = in.readString();
        height = in.readString();
        cut_type = in.readInt();
        type = in.readString();
        widthSize = in.readInt();
        heightSize = in.readInt();
    }


    public static final Creator<PicInfo> CREATOR = new Creator<PicInfo>() {
        @Override
        public PicInfo createFromParcel(Parcel in) {
            return new PicInfo(in);
        }

        @Override
        public PicInfo[] newArray(int size) {
            return new PicInfo[size];
        }
    };

    /**
     * A missing or non-numeric string leaves the previous value, 1 by default. A zero result
     * becomes 1, which keeps the ratios in isLongPic off zero. E.g. width "abc" and height "0"
     * give 1×1.
     */
    public void calculateSize() {
        try {
            widthSize = Integer.parseInt(width);
        } catch (Exception e) {
            // 保留原值
        }
        try {
            heightSize = Integer.parseInt(height);
        } catch (Exception e) {
            // 保留原值
        }

        if (heightSize == 0) {
            heightSize = 1;
        }

        if (widthSize == 0) {
            widthSize = 1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeInt(cut_type);
        dest.writeString(type);
        dest.writeInt(widthSize);
        dest.writeInt(heightSize);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }

    /**
     * With showGif on, a type of "gif" or a URL ending in ".gif" returns the animated label first.
     * Otherwise a long picture gets the long label, and anything else gets an empty string.
     */
    public String getTag(boolean showGif) {
        String ret = "";
        if (showGif) {
            if ("gif".equals(type)) {
                return "动图";
            } else if (url != null && url.endsWith(".gif")) {
                return "动图";
            }
        }
        if (isLongPic()) {
            ret = "长图";
        }
        return ret;
    }

    /**
     * Uses integer division, so a ratio of 3 or more in either direction counts. 300×900 gives
     * 900/300 = 3, which is long, while 300×899 gives 2, which is not.
     */
    public boolean isLongPic() {
        if (widthSize != 0) {
            if (heightSize / widthSize >= 3
                    || widthSize / heightSize >= 3) {
                return true;
            }
        }
        return false;
    }
}
