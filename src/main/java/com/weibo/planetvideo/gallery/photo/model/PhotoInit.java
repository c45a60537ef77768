/*
 * Parcelable holder for the media items on either side of one photo. Only prevMedia and nextMedia
 * travel through a Parcel, so a copy rebuilt by CREATOR always has type back at its initial value
 * 1, whatever the sender had set.
 */
package com.weibo.planetvideo.gallery.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weibo.planetvideo.gallery.model.GalleryMediaData;

public class PhotoInit implements Parcelable {

    // Not written to the parcel
    public transient int type = 1;

    public GalleryMediaData prevMedia;
    public GalleryMediaData nextMedia;

    public PhotoInit() {
    }

    /**
     * Reads must keep the same order as writeToParcel (prev, then next), or the two neighbours
     * come back swapped.
     */
    protected PhotoInit(Parcel in) {
        prevMedia = in.readParcelable(GalleryMediaData.class.getClassLoader());
        nextMedia = in.readParcelable(GalleryMediaData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back; either field may be
        // null.
        dest.writeParcelable(prevMedia, flags);
        dest.writeParcelable(nextMedia, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoInit> CREATOR = new Creator<PhotoInit>() {
        @Override
        public PhotoInit createFromParcel(Parcel in) {
            return new PhotoInit(in);
        }

        @Override
        public PhotoInit[] newArray(int size) {
            return new PhotoInit[size];
        }
    };
}
