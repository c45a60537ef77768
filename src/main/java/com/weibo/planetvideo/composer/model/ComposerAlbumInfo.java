/*
 * Serializable album choice whose identity is its id alone, so lists and sets match entries by id.
 */
package com.weibo.planetvideo.composer.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 投稿可选的合辑。Two entries are equal when their ids are.
 */
public class ComposerAlbumInfo implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * TextUtils.equals treats two null ids as equal, and the name is ignored, so entries with the
     * same id and different names compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ComposerAlbumInfo)) return false;
        return TextUtils.equals(id, ((ComposerAlbumInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Null maps to 0, which keeps this consistent with equals when both ids are null.
        return id != null ? id.hashCode() : 0;
    }
}
