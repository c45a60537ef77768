package com.weibo.planetvideo.friends;

/**
 * Posted on the bus when a card's button is tapped.
 */
public class ButtonClickEvent {
}
