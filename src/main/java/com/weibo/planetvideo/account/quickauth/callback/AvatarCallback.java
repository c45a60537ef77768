package com.weibo.planetvideo.account.quickauth.callback;

import com.weibo.planetvideo.account.quickauth.module.AvatarUserInfo;

/**
 * 获取头像回调接口
 */
public interface AvatarCallback {

    /**
     * 获取头像回调
     *
     * @param result 用户信息
     */
    void onResult(AvatarUserInfo result);
}
