package com.weibo.planetvideo.singleton.config;

/**
 * Posted on the bus once FeedbackPoster has sent a feedback message.
 */
public class FeedbackPostedEvent {
}
