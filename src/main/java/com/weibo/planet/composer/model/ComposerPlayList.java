/*
 * Public-field holder for a typed list of ComposerAlbumInfo entries with a separate count.
 */
package com.weibo.planet.composer.model;

import java.util.List;

public class ComposerPlayList {
    public String type;
    public int playlist_count;
    public List<ComposerAlbumInfo> data;
}
