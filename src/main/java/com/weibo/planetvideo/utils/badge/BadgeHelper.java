/*
 * Finds or creates the badge shown on an Android view and then tunes its offset and padding from a
 * dot state. Callers get a badge from obtainBadge first and pass it to applyDotStyle.
 */
package com.weibo.planetvideo.utils.badge;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.dot.interfaces.DotState;
import com.weibo.planetvideo.framework.view.badgeview.Badge;
import com.weibo.planetvideo.framework.view.badgeview.QBadgeView;

public class BadgeHelper {
    public static final Badge obtainBadge(View view) {
        ViewParent parent = view.getParent();
        // A view with no ViewGroup parent, such as one not yet added to a layout, yields null.
        if (!(parent instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) parent;
        Badge badge = null;
        if (group instanceof QBadgeView.BadgeContainer) {
            // The view is already wrapped, reuse the badge attached to it
            View badgeView = group.findViewWithTag("wblightning_q_badge");
            // A container without a Badge child under that tag also yields null rather than a new
            // badge.
            if (!(badgeView instanceof Badge)) return null;
            badge = (Badge) badgeView;
        } else {
            Drawable filled = view.getResources().getDrawable(R.drawable.shape_round_rect_with_border);
            // Otherwise a new badge is bound to the view: centered on the top edge, text size 10,
            // padding 4, bordered rounded background and no shadow.
            badge = new QBadgeView(view.getContext())
                    .setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .bindTarget(view)
                    .setBadgeTextSize(10, true)
                    .setBadgeBackground(filled)
                    .setBadgePadding(4, true)
                    .setShowShadow(false);
        }
        return badge;
    }

    public static void applyDotStyle(Badge badge, DotState dot) {
        if (dot == null) return;
        // Type 1 offsets by (-12, 3) with padding 3, and type 2 by (-15, 0) with padding 5.5. Any
        // other type leaves the badge unchanged.
        switch (dot.getDotType()) {
            case 1:
                badge.setGravityOffset(-12, 3, true);
                badge.setBadgePadding(3, true);
                break;
            case 2:
                badge.setGravityOffset(-15, 0, true);
                badge.setBadgePadding(5.5f, true);
                break;
        }
    }
}
