/*
 * Creates a CastMediaPlayer for the type "screencast_player_type" and returns null for every other
 * type, including null.
 */
package com.sina.weibo.player.utils;

import com.sina.weibo.player.core.PlayerFactory;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.screencast.CastMediaPlayer;

/**
 * <P>播放器工厂，投屏类型返回投屏播放器
 *
 */
public class PlayerTypeFactory implements PlayerFactory {

    @Override
    public VideoPlayer createPlayer(String type) {
        if ("screencast_player_type".equals(type)) {
            return new CastMediaPlayer();
        }
        return null;
    }

}
