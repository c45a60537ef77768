/*
 * Inflates the banner layout into this frame and hands its pager and indicator to callers, who set
 * up the adapter and indicator state themselves. It also holds a self-reposting runnable that
 * advances the pager one page every interval milliseconds.
 */
package com.weibo.planetvideo.widgets.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.weibo.planetvideo.R;

public class BannerView extends FrameLayout {
    private CycleViewPager viewPager;
    private BannerIndicatorView indicatorView;

    private Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 3000;
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first keeps a single advance queued before the runnable
            // reposts itself.
            handler.removeCallbacks(autoScrollTask);

            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            handler.postDelayed(autoScrollTask, interval);
        }
    };
    private static final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Quintic ease-out, (t - 1)^5 + 1: it maps 0 to 0, 1 to 1 and 0.5 to 0.96875, so most
            // of the movement happens early.
            t -= 1;
            return t * t * t * t * t + 1;
        }
    };

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        // The layout must contain a CycleViewPager with id view_pager and an indicator with id
        // banner_indicator; otherwise these lookups return null.
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        viewPager = findViewById(R.id.view_pager);
        // Keeps up to five pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(5);
        indicatorView = findViewById(R.id.banner_indicator);

    }

    public CycleViewPager getViewPager() {
        return viewPager;
    }

    public BannerIndicatorView getBannerIndicatorView() {
        return indicatorView;
    }
}
