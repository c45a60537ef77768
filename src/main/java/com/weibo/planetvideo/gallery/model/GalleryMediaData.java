/*
 * Parcelable description of one media item: URL, size, caption, and a type chosen from the URL
 * when the public constructor builds it. writeToParcel writes url, type ordinal, width, height and
 * caption, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.weibo.planetvideo.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GalleryMediaData implements Parcelable{
    public enum WB_MEDIA_TYPE {
        GIF,PIC,VIDEO,NONE
    }

    protected int width = 1;
    protected int height = 1;
    protected String url;
    protected String caption;
    protected WB_MEDIA_TYPE mediaType = WB_MEDIA_TYPE.NONE;

    public GalleryMediaData(String url, int width, int height) {
        this.width = width;
        this.height = height;
        this.url = url;
        detectMediaType();
    }

    protected GalleryMediaData(Parcel in) {
        url = in.readString();
        int tmpMediaType = in.readInt();
        // -1 stands for a null type, and any other value indexes values(), so reordering the enum
        // constants changes what a written ordinal decodes to.
        mediaType = tmpMediaType == -1 ? null : WB_MEDIA_TYPE.values()[tmpMediaType];
        width = in.readInt();
        height = in.readInt();
        caption = in.readString();
    }

    public static final Creator<GalleryMediaData> CREATOR = new Creator<GalleryMediaData>() {
        @Override
        public GalleryMediaData createFromParcel(Parcel in) {
            return new GalleryMediaData(in);
        }

        @Override
        public GalleryMediaData[] newArray(int size) {
            return new GalleryMediaData[size];
        }
    };

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public WB_MEDIA_TYPE getMediaType() {
        return mediaType;
    }

    public String getUrl() {
        return url;
    }
    /**
     * The match is case-sensitive: "a/b.gif" becomes GIF but "a/b.GIF" becomes PIC. An empty or
     * null URL also becomes PIC, so NONE is never set here.
     */
    private void detectMediaType() {
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("gif") || url.endsWith("gif")) {
                mediaType = WB_MEDIA_TYPE.GIF;
            } else {
                mediaType = WB_MEDIA_TYPE.PIC;
            }
        } else {
            mediaType = WB_MEDIA_TYPE.PIC;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // Writes -1 for a null type, to match the reader.
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(caption);
    }
}
