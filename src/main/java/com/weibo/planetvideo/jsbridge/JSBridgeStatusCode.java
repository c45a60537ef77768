package com.weibo.planetvideo.jsbridge;

/**
 * Result codes sent to the page with each bridge callback or event.
 */
public enum JSBridgeStatusCode {
    STATUS_CODE_OK(100),
    STATUS_CODE_ILLEGAL_ACCESS(101),
    STATUS_CODE_ACTION_NOT_FOUND(102),
    STATUS_CODE_INTERNAL_ERROR(103),
    STATUS_CODE_MISSING_PARAMS(104),
    STATUS_CODE_NO_RESULT(105),
    STATUS_CODE_SERVICE_FORBIDDEN(106),
    STATUS_CODE_USER_CANCELLED(107);

    private final int code;

    JSBridgeStatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
