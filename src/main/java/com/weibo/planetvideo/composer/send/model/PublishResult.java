/*
 * Carries the outcome of one send step: an optional SendException for failure and a media id.
 * toString prints the exception when there is one and otherwise falls back to Object's default.
 */
package com.weibo.planetvideo.composer.send.model;

import java.io.Serializable;

public class PublishResult implements Serializable {
    private SendException exception;
    private String mediaId;

    public PublishResult(SendException e, String mediaId) {
        this.exception = e;
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public SendException getException() {
        return exception;
    }

    @Override
    public String toString() {
        return exception != null ? exception.toString() : super.toString();
    }
}
