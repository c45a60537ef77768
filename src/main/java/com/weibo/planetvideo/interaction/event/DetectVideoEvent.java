package com.weibo.planetvideo.interaction.event;

/**
 * Asks the card list pages to detect and auto-play the video in view again.
 */
public class DetectVideoEvent {
}
