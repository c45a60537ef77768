/*
 * Handles taps on links inside text, chosen by the first character of url. A leading '#' shows the
 * text as a toast. A leading '@' opens a user page for the name after it. Anything else is parsed
 * as a URI and sent to the system with an ACTION_VIEW intent.
 */
package com.weibo.planet.cardlist.view.span;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.weibo.planet.feed.model.feedrecommend.UserInfo;
import com.weibo.planet.framework.base.ApolloApplication;
import com.weibo.planet.framework.utils.ToastUtil;
import com.weibo.planet.system.MainTabActivity;
import com.weibo.planet.utils.router.TrackingHelper;
import com.weibo.planetvideo.R;

public class UrlClickableSpan extends ClickableSpan {
    public enum UrlType {
        WEB, VIDEO, MUSIC, WEIBO,WEIBO_MID, VOTE, PROFILE, PICTURE,
        ARTICLE, OUTER_ARTICLE, LOCATION, TOPIC, SUPER_TOPIC, REMOVE,NONE
    }

    public String url;
    private UrlType urlType;
    private boolean highlighted;


    public UrlClickableSpan(String url) {
        this.url = url;
    }

    public void setUrlType(UrlType urlType) {
        this.urlType = urlType;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour is fixed to black and the underline is removed, so links look like the
        // surrounding black text.
        ds.setUnderlineText(false);
        ds.setColor(ApolloApplication.getContext().getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View widget) {
        if (url.startsWith("#")) {
            ToastUtil.showToast(url);
            return;
        }
        if (url.startsWith("@")){
            UserInfo userInfo = new UserInfo();
            // For "@name" the screen name is "name". Only the name is filled in, and it reaches
            // the user page inside the bundle under the key "user".
            userInfo.setScreen_name(url.substring(1));
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", userInfo);
            TrackingHelper.openUserPage(bundle);
            return;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // The intent is started through the static MainTabActivity.instance rather than
            // through the widget's context.
            MainTabActivity.instance.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open this url; the click does nothing.
        }
    }

    public void onViewClicked(View source) {

    }
}
