/*
 * Inflates a layout that holds a CycleViewPager and a BannerIndicatorView. Both are exposed
 * through getters so callers can set the adapter and keep the indicator in step with the pages.
 */
package com.weibo.planet.cardlist.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.weibo.planetvideo.R;

public class BannerView extends FrameLayout {

    private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Quintic ease-out: f(t) = (t-1)^5 + 1 starts fast and settles slowly. For example, t
            // = 0.5 gives 1 - 0.03125 = 0.96875.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private CycleViewPager viewPager;
    private BannerIndicatorView indicatorView;

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BannerView(Context context) {
        this(context, null);
    }


    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        viewPager = findViewById(R.id.view_pager);
        // Keeps up to five pages on each side of the current one alive, so neighbouring banner
        // pages are not recreated while cycling.
        viewPager.setOffscreenPageLimit(5);
        indicatorView = findViewById(R.id.banner_indicator);
    }

    public CycleViewPager getViewPager() {
        return viewPager;
    }

    public BannerIndicatorView getBannerIndicatorView() {
        return indicatorView;
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private int intervalTime = 3000;
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Removing before re-posting keeps only one run pending, so the task advances one page
            // every intervalTime milliseconds (3000) on the main thread.
            handler.removeCallbacks(autoScrollTask);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            handler.postDelayed(autoScrollTask, intervalTime);
        }
    };
}
