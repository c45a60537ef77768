/*
 * Clickable text span that, on tap, routes the owner context to a fixed URL through the Router.
 */
package com.weibo.planetvideo.utils.spannableparse.span;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.utils.spannableparse.OwnerAccessor;

public class RouteSpan extends ClickableSpan {

    private OwnerAccessor host;
    private String url;
    private int color;

    public RouteSpan(OwnerAccessor host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        // The owner context is looked up on each click; a null host, owner or url makes the tap do
        // nothing.
        if (host == null) {
            return;
        }
        StatisticsContext context = host.getOwner();
        if (context == null) {
            return;
        }

        if (url != null) {
            Router.getInstance().build(Uri.parse(url)).navigate(context);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // A non-zero color field overrides the fixed default link color; zero selects the default.
        if (color != 0) {
            ds.setColor(color);
        } else {
            ds.setColor(0xff3c6e9e);
        }
    }
}
