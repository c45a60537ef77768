package com.weibo.planetvideo.framework.common.network.exception;

/**
 * 视频不存在等视频错误码
 */
public class VideoException extends APIException {

    public VideoException(final int code, final String detailMessage) {
        super(code, detailMessage);
    }
}
