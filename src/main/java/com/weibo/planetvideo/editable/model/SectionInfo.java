/*
 * Immutable pair of a section index and title that an editable video item can carry.
 */
package com.weibo.planetvideo.editable.model;

public class SectionInfo {

    public final int index;
    public final CharSequence title;

    public SectionInfo(int index, CharSequence title) {
        this.index = index;
        this.title = title;
    }
}
