/*
 * Clickable text span that hands taps to a HitStruct. It gets the owner context through the host
 * accessor at click time, not when the span is built.
 */
package com.weibo.planetvideo.utils.spannableparse.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.utils.spannableparse.OwnerAccessor;
import com.weibo.planetvideo.utils.spannableparse.hitstruct.base.HitStruct;

import org.json.JSONObject;

public class HitStructSpan extends ClickableSpan {

    private OwnerAccessor host;
    private HitStruct struct;

    public HitStructSpan(OwnerAccessor host, HitStruct struct) {
        this.host = host;
        this.struct = struct;
    }

    @Override
    public void onClick(View widget) {
        // A missing host, owner context or struct makes the tap do nothing. Logs go out only after
        // goHitStruct reports that it navigated.
        if (host == null) {
            return;
        }
        StatisticsContext bundle = host.getOwner();
        if (bundle == null) {
            return;
        }
        if (struct == null) {
            return;
        }
        if (!struct.goHitStruct(bundle)) {
            return;
        }
        sendLogs(bundle, struct.getLogs());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Keeps ClickableSpan's default styling, then removes the underline and applies a fixed
        // link color.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(0xff3c6e9e);
    }

    // Log reporting is not implemented.
    private void sendLogs(AppProvider appProvider, JSONObject logs) {
    }

}
