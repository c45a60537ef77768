/*
 * Builds trace IDs of the form timestamp_uid_uuid from the current time in milliseconds, the
 * signed-in user's uid and a random UUID.
 */
package com.sina.weibo.traceid;

import com.sina.weibo.sdk.network.base.WbUserInfo;
import com.sina.weibo.sdk.network.base.WbUserInfoHelper;
import com.weibo.planetvideo.framework.base.BaseApp;

import java.util.UUID;

public class TraceIdGenerator {
    public static String newTraceId() {
        final long timestamp = System.currentTimeMillis();
        final String uid = currentUid();
        final String uuid = UUID.randomUUID().toString();
        return timestamp + "_" + uid + "_" + uuid;
    }

    public static String currentUid() {
        String uid = "";
        WbUserInfo info = WbUserInfoHelper.getInstance().getUserInfo(BaseApp.getApp());
        if (info != null) {
            uid = info.getUid();
        }
        // Without user info or a uid, the middle part is empty, giving timestamp__uuid.
        return uid == null ? "" : uid;
    }
}
