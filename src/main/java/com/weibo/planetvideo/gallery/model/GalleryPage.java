/*
 * Holds one page of gallery items and a count, both unset by default.
 */
package com.weibo.planetvideo.gallery.model;

import java.util.ArrayList;

public class GalleryPage {

    public ArrayList<GalleryItem> items = null;

    public int count = 0;


}
