package com.sina.weibo.player.view;

/**
 * The outline a VideoPlayerView draws its picture in; DEFAULT is the plain rectangle.
 */
public enum PlayerShapeMode {
    DEFAULT
}
