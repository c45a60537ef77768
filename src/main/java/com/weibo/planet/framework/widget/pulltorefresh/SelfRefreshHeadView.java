/*
 * Pull-to-refresh header that shows an arrow image and a title, swapping the text and rotating the
 * arrow as the pull distance crosses a threshold. arrowState records whether the upward rotation
 * has played, so onPullProgress animates only when the threshold is crossed, not on every call.
 * showLoading swaps the arrow for a frame animation, reset stops it, and showPullHint restores the
 * down arrow and the pull text.
 */
package com.weibo.planet.framework.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planet.framework.AppResources;
import com.weibo.planet.framework.utils.ActivityUtils;
import com.weibo.planet.framework.widget.pulltorefresh.impl.IRefreshHeader;

public class SelfRefreshHeadView extends FrameLayout implements IRefreshHeader {

    private ImageView loadingView;

    private TextView titleView;

    private AnimationDrawable frameAnimation;

    private Animation rotateAnimation;

    private static final int ARROW_NO_UP_NO_DOWN = -1;
    private static final int ARROW_UP = 0;

    /**
     * Only ARROW_NO_UP_NO_DOWN and ARROW_UP are used, and reset and showPullHint both put it back
     * to ARROW_NO_UP_NO_DOWN.
     */
    private int arrowState = ARROW_NO_UP_NO_DOWN;

    public SelfRefreshHeadView(Context context) {
        this(context, null);
    }

    public SelfRefreshHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfRefreshHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), AppResources.Layouts.self_refresh_layout, this);
        loadingView = (ImageView) findViewById(AppResources.Ids.refresh_loading_view);
        titleView = (TextView) findViewById(AppResources.Ids.refresh_title);
    }

    @Override
    public void onPullProgress(int y) {
        // The 60 is compared to y as given, separately from getContentHeight: y 59 keeps the pull
        // text, while y 60 shows the release text and, on the first crossing, plays the up
        // rotation.
        if (y >= 60) {
            titleView.setText("释放更新");
            if (arrowState == ARROW_NO_UP_NO_DOWN) {
                arrowState = ARROW_UP;
                startRotateAnimation(AppResources.AnimIds.refresh_load_anim_change_up);
            }

        } else {
            titleView.setText("下拉刷新");
            if (arrowState == ARROW_UP) {
                arrowState = ARROW_NO_UP_NO_DOWN;
                startRotateAnimation(AppResources.AnimIds.refresh_load_anim_change_down);
            }
        }

    }

    private void startRotateAnimation(int animId) {
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), animId);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);
        // Fill-after keeps the rotated end pose once the animation finishes, so the arrow stays
        // turned.
        rotateAnimation.setFillAfter(true);
        loadingView.startAnimation(rotateAnimation);
    }

    private void cancelRotateAnimation() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    @Override
    public void showLoading() {
        titleView.setText("加载中...");
        loadingView.setImageResource(AppResources.Drawables.tableview_loading);
        // The cast requires tableview_loading to load as an AnimationDrawable, and the frame
        // animation is kept in a field so reset can stop it.
        frameAnimation = (AnimationDrawable) loadingView.getDrawable();
        frameAnimation.start();

    }

    @Override
    public void reset() {
        arrowState = ARROW_NO_UP_NO_DOWN;
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
    }

    @Override
    public void showPullHint() {
        // Stops any rotation before the down-arrow image is set back.
        cancelRotateAnimation();
        arrowState = ARROW_NO_UP_NO_DOWN;
        titleView.setText("下拉刷新");
        loadingView.setImageResource(AppResources.Drawables.tableview_pull_refresh_arrow_down);

    }

    @Override
    public int getContentHeight() {
        // The 60 dp and 100 dp values are turned into pixels by ActivityUtils.dip2px on each call.
        return ActivityUtils.dip2px(60.0F);
    }

    @Override
    public int getMaxHeight() {
        return ActivityUtils.dip2px(100.0F);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public long getHoldTime() {
        return 250;
    }
}
