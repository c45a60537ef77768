/*
 * Contract for a tappable text target that navigates when asked and exposes its log payload.
 */
package com.weibo.planetvideo.utils.spannableparse.hitstruct.base;

import com.weibo.planetvideo.framework.base.StatisticsContext;

import org.json.JSONObject;

public interface HitStruct {
    JSONObject getLogs();

    boolean goHitStruct(StatisticsContext context);
}
