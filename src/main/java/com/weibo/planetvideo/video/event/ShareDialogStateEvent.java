package com.weibo.planetvideo.video.event;

/**
 * Posted when the share dialog shows or goes away. Carries no data.
 */
public class ShareDialogStateEvent {
}
