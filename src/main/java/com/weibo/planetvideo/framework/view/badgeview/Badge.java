package com.weibo.planetvideo.framework.view.badgeview;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A badge drawn over a target view. Sizes given with isDpValue true are in dp, otherwise in px.
 */
public interface Badge {

    Badge bindTarget(View view);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeTextSize(float size, boolean isDpValue);

    Badge setBadgeBackground(Drawable drawable);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);
}
