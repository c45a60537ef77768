/*
 * One selectable quality. Its display number and track are fixed at construction, while its texts,
 * icon and index are filled in afterwards. auto() builds the item with displayQuality 0 and a null
 * track, which the controller treats as automatic selection.
 */
package com.weibo.planetvideo.video.definition;

import com.sina.weibo.player.model.VideoTrack;

import java.io.Serializable;

public class QualityItem implements Serializable {
    private static final long serialVersionUID = 735116407811096469L;
    public final int displayQuality;
    public final VideoTrack track;
    public String displayText;
    public String displayIcon;
    public String simpleDisplayText;
    public int displayIndex;

    public QualityItem(int displayQuality, VideoTrack track) {
        this.displayQuality = displayQuality;
        this.track = track;
    }

    private QualityItem() {
        this.displayQuality = 0;
        this.track = null;
    }

    public static QualityItem auto() {
        return new QualityItem();
    }
}
