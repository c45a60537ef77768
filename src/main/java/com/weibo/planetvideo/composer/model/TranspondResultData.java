/*
 * Holds the success flag of a forward request; the public field and isSuccess read the same value,
 * which is false by default.
 */
package com.weibo.planetvideo.composer.model;

import com.weibo.planetvideo.framework.base.BaseType;

/**
 * 转发至微博的结果
 */
public class TranspondResultData extends BaseType {
    public boolean success;

    public boolean isSuccess() {
        return success;
    }
}
