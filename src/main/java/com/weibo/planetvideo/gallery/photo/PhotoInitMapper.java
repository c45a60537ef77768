/*
 * Copies a gallery item's media type, preview media and original media into a new PhotoInit, the
 * model the photo page renders.
 */
package com.weibo.planetvideo.gallery.photo;

import com.weibo.planetvideo.gallery.model.GalleryItem;
import com.weibo.planetvideo.gallery.photo.model.PhotoInit;

public class PhotoInitMapper {
    public static PhotoInit toPhotoInit(GalleryItem item) {
        PhotoInit init = new PhotoInit();
        init.type = item.type;
        init.prevMedia = item.prevMedia;
        init.nextMedia = item.nextMedia;
        return init;
    }
}
