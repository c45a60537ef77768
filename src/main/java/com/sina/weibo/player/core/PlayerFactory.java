/*
 * Creates a VideoPlayer for a key; PlayerPool passes a source's video type.
 */
package com.sina.weibo.player.core;

public interface PlayerFactory
{
    VideoPlayer createPlayer(String key);
}
