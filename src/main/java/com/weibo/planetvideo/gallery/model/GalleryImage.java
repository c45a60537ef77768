/*
 * Plain holder for one image: URL, GIF flag and an unserialized index.
 */
package com.weibo.planetvideo.gallery.model;

public class GalleryImage {

    public String url;
    public boolean gif;
    public transient int index = -1;
}
