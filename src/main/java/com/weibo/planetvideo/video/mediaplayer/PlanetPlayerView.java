/*
 * Abstract base for player views on top of the library's texture view; the constructors only
 * forward, and each subclass must supply setAudioEnabled and setMuted.
 */
package com.weibo.planetvideo.video.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.weibo.player.ui.VideoTextureView;

public abstract class PlanetPlayerView extends VideoTextureView {
    public PlanetPlayerView(Context context) {
        super(context);
    }

    public PlanetPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlanetPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 是否播放声音
     *
     * @param enabled 是否
     */
    public abstract void setAudioEnabled(boolean enabled);

    public abstract void setMuted(boolean enabled);

}
