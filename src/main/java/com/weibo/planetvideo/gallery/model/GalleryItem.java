/*
 * Carries one gallery page between components as a Parcelable: writeToParcel writes the type and
 * then the two media entries, and the Parcel constructor reads them back in that same order, so
 * the two must be changed together.
 */
package com.weibo.planetvideo.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the gallery: the small picture shown first (prevMedia) and the full one loaded
 * after it (nextMedia).
 */
public class GalleryItem implements Parcelable {

    /**
     * Items built with the no-argument constructor keep 1; an unparcelled item takes whatever
     * value was written.
     */
    public int type = 1;
    public GalleryMediaData prevMedia;
    public GalleryMediaData nextMedia;

    public GalleryItem() {
    }

    protected GalleryItem(Parcel in) {
        type = in.readInt();
        // GalleryMediaData's class loader is passed so that its Creator can be found when the
        // entry is read back.
        prevMedia = in.readParcelable(GalleryMediaData.class.getClassLoader());
        nextMedia = in.readParcelable(GalleryMediaData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(prevMedia, flags);
        dest.writeParcelable(nextMedia, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
