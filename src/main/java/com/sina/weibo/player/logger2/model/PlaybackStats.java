package com.sina.weibo.player.logger2.model;

public class PlaybackStats {
}
