/*
 * Carries no data; subscribers react to the event type alone.
 */
package com.weibo.planetvideo.video.event;

public class ResetEvent {
}
