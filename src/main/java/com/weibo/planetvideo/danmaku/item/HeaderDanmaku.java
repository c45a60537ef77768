/*
 * Header item that always runs at the minimum speed. Once a shared header state exists for its
 * itemId and videoKey, it stamps when the header is first seen. After the header has been seen for
 * more than a second and the item has left its window, it marks the header finished and releases
 * itself. Without a state it uses the base check, and because its enter and exit hooks are empty,
 * the listener callbacks and headerHold never apply to it.
 */
package com.weibo.planetvideo.danmaku.item;

import android.os.SystemClock;
import android.text.TextUtils;

import com.weibo.planetvideo.danmaku.DanmakuConfig;
import com.weibo.planetvideo.danmaku.DanmakuLogger;

/**
 * 描述：头条弹幕
 */
public class HeaderDanmaku extends BaseDanmaku {

    private float speed2; // 用于计算速度

    private HeaderDanmakuHelper.HeaderDanmakuState headerState2;

    public HeaderDanmaku(DanmakuDelay delay) {
        super(delay);
    }

    @Override
    public boolean a(long currMS) {
        if (H.a == -1) {
            return false;
        }
        HeaderDanmakuHelper.HeaderDanmakuState headerState = resolveHeaderState();
        // 没有头条
        if (headerState == null) {
            return super.a(currMS);
        }
        long currentTime = T.a;
        long spentTime = currentTime - E();
        if (DanmakuLogger.debugEnabled) {
            log("currMS:" + currentTime + ", actualTime:" + E()
                    + ", deltaDuration:" + spentTime
                    + ", duration.value:" + H.a);
        }
        // The window opens 200 ms before E(), earlier than the base item's window, so
        // firstShowTime is stamped just before the item appears.
        if (spentTime > -200 && spentTime < H.a) {
            if (DanmakuLogger.debugEnabled) {
                log("onDanmakuIn");
            }
            if (headerState.firstShowTime == 0) {
                if (DanmakuLogger.debugEnabled) {
                    log("onDanmakuIn keep");
                }
                headerState.firstShowTime = SystemClock.elapsedRealtime();
            }
            return super.a(currMS);
        } else {
            if (DanmakuLogger.debugEnabled) {
                log("onDanmakuOut");
            }
            boolean show;
            // The time is measured with SystemClock.elapsedRealtime, not playback time; e.g. first
            // seen at 5000 and checked at 6200 gives 1200 > 1000, so the header is finished and
            // the item released. Both branches return true.
            if (headerState.firstShowTime > 0 && (SystemClock.elapsedRealtime() - headerState.firstShowTime) > 1000) {
                if (DanmakuLogger.debugEnabled) {
                    log("onDanmakuOut keep");
                }
                headerState.setShowFinished(true);
                release();
                show = true;
            } else {
                show = true;
            }
            return show;
        }
    }

    @Override
    protected void onEnter() {
    }

    @Override
    protected void onExit() {
    }

    @Override
    protected float getSpeed() {
        return speed2;
    }

    @Override
    protected void computeSpeed() {
        // Uses minSpeed whatever the width, instead of interpolating by level.
        float minimumSpeed = minSpeed;
        float f = DanmakuConfig.scale / DanmakuConfig.baseSpeed;
        H.a(f);
        H.a((long) (distance / minimumSpeed * 1000));
        speed2 = distance / H.a;
    }

    // 根据参数查找头条，或者初始化一条新的头条，返回对应的头条状态
    private HeaderDanmakuHelper.HeaderDanmakuState resolveHeaderState() {
        if (headerState2 != null) {
            return headerState2;
        }
        if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(videoKey)) {
            headerState2 = HeaderDanmakuHelper.getState(itemId, videoKey);
        } else {
            headerState2 = null;
        }
        return headerState2;
    }

    private void log(String message) {
        DanmakuLogger.log("HeaderDanmaku", message);
    }

}
