/*
 * Describes one picked picture or video: its paths, ids, list position, selection state, size,
 * duration and dimensions. It can be sent through a Parcel. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. Booleans travel as one byte each, 1 for
 * true and 0 for false.
 */
package com.weibo.planetvideo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PicInfo implements Parcelable {

    public String turmbPath;
    public String originalPath;
    public String scalePath;
    public String picId;
    public String byPass;
    public long localId;
    public int indexInList;
    public int picIndex;
    public boolean selected;
    public long size;
    /**
     * original picks which path getOutPutPicPath returns; it defaults to false, so the scaled path
     * is used.
     */
    public boolean original = false;
    public boolean isVideo = false;
    public long duration;

    public int width;
    public int height;

    public int orientation;

    public PicInfo() {
    }

    /**
     * Adding a field means adding it at the same spot here and in writeToParcel, or every later
     * field reads shifted bytes.
     */
    protected PicInfo(Parcel in) {
        turmbPath = in.readString();
        originalPath = in.readString();
        scalePath = in.readString();
        picId = in.readString();
        byPass = in.readString();
        localId = in.readLong();
        indexInList = in.readInt();
        picIndex = in.readInt();
        // Any nonzero byte reads as true.
        selected = in.readByte() != 0;
        size = in.readLong();
        original = in.readByte() != 0;
        isVideo = in.readByte() != 0;
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(turmbPath);
        dest.writeString(originalPath);
        dest.writeString(scalePath);
        dest.writeString(picId);
        dest.writeString(byPass);
        dest.writeLong(localId);
        dest.writeInt(indexInList);
        dest.writeInt(picIndex);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeLong(size);
        dest.writeByte(original ? (byte) 1 : (byte) 0);
        dest.writeByte(isVideo ? (byte) 1 : (byte) 0);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
    }

    /**
     * Returns originalPath when original is true, otherwise scalePath, even if that one is null.
     */
    public String getOutPutPicPath() {
        if (original)
            return originalPath;
        return scalePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel and newArray delegate to parse and newPicArray, which call the Parcel
     * constructor and allocate an array of the given size.
     */
    public static final Creator<PicInfo> CREATOR = new Creator<PicInfo>() {
        @Override
        public PicInfo createFromParcel(Parcel in) {
            return parse(in);
        }

        @Override
        public PicInfo[] newArray(int size) {
            return newPicArray(size);
        }

        public PicInfo parse(Parcel parcel) {
            return new PicInfo(parcel);
        }

        public PicInfo[] newPicArray(int size) {
            return new PicInfo[size];
        }
    };
}
