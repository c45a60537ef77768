/*
 * Field-less event; posting an instance is the whole signal.
 */
package com.weibo.planetvideo.framework.event;

public class RefreshEvent {
}
