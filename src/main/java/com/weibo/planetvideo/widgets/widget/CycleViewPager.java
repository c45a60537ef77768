/*
 * Pages forward every delay milliseconds while cycling is enabled and an AbstractCircleAdapter
 * with more than one page is set. The constructor swaps ViewPager's internal scroller for a
 * FixedSpeedScroller, and autoScrollTask arms it so each automatic advance takes a fixed duration
 * while user drags keep the pager's own timing. Touch input cancels the timer, and resumeIfIdle
 * restarts it once the gesture has ended and the scroll has settled; attaching to the window,
 * visibility changes and page lifecycle callbacks also start and stop it. All timers share one
 * main-thread handler.
 */
package com.weibo.planetvideo.widgets.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.base.LifecycleListener;
import com.weibo.planetvideo.framework.base.StatisticsContext;

import java.lang.reflect.Field;

public class CycleViewPager extends ViewPager implements LifecycleListener {
    private int position = 0;
    /**
     * Milliseconds between automatic advances. setDelayTime changes it without rescheduling, so
     * the new value takes effect at the next post.
     */
    private int delay = 1000;

    private boolean cycleEnabled = true;
    private AbstractCircleAdapter adapter;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int touchAction;
    private FixedSpeedScroller scroller;
    private boolean scrollPending = false;
    private boolean touchStarted = false;

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(autoScrollTask);
            if (canCycle()) {
                // The one-shot fixed duration is armed just before setCurrentItem so that this
                // advance's scroll consumes it. ViewPager clamps the target to the adapter's last
                // page, so continuous advancing depends on the count the adapter reports.
                scroller.setNextFixedDuration(true);
                setCurrentItem(getCurrentItem() + 1, true);
                handler.postDelayed(autoScrollTask, delay);
            }
        }
    };
    private static final Interpolator interpolator = new Interpolator() {

        @Override
        public float getInterpolation(float t) {
            t -= 1;
            return t * t * t * t * t + 1;
        }
    };

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replace ViewPager's private scroller so auto-scroll can use a fixed duration
        try {
            // Replacing the private mScroller through reflection routes ViewPager's own page
            // scrolls through FixedSpeedScroller; a failed lookup is swallowed and the field stays
            // as it was.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new FixedSpeedScroller(getContext(), interpolator);
            field.set(this, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {

        }
        resumeTask = new Runnable() {
            @Override
            public void run() {
                onResumeDelayed();
            }
        };
    }

    public void setEnableCycle(boolean enable) {
        cycleEnabled = enable;
        if (cycleEnabled) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, delay);
        } else {
            // Clearing the flag stops a pending fixed duration from applying to the next scroll
            // the user starts.
            scroller.setNextFixedDuration(false);
            handler.removeCallbacks(autoScrollTask);
        }
    }

    private AbsPage page;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
        if (page != null) {
            page.addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
        if (page != null) {
            page.removeListener(this);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE) {
            stopAutoScroll();
        } else {
            startAutoScroll();
        }
    }

    public void startAutoScroll() {
        // Drops any armed fixed duration and restarts the countdown, so the first automatic
        // advance comes a full delay after the start.
        scroller.setNextFixedDuration(false);
        handler.removeCallbacks(autoScrollTask);
        if (canCycle()) {
            handler.postDelayed(autoScrollTask, delay);
        }
    }

    public void stopAutoScroll() {
        scroller.setNextFixedDuration(false);
        handler.removeCallbacks(autoScrollTask);
    }

    public CycleViewPager(Context context) {
        this(context, null);
    }

    public FixedSpeedScroller getFixedScroller() {
        return scroller;
    }


    public void setAbstractCircleAdapter(AbstractCircleAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        handler.removeCallbacks(autoScrollTask);
        if (canCycle()) {
            handler.postDelayed(autoScrollTask, delay);
        }
    }

    private boolean canCycle() {
        // Only an adapter passed through setAbstractCircleAdapter counts; calling setAdapter
        // directly leaves adapter null, which disables cycling.
        return cycleEnabled && adapter != null && adapter.getCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pausing the timer and clearing the flag on every touch event keeps auto-advance from
        // fighting a drag and leaves drags at ViewPager's own speed.
        handler.removeCallbacks(autoScrollTask);
        scroller.setNextFixedDuration(false);
        boolean ret = super.onTouchEvent(event);
        // resumeIfIdle checks this masked action. Before the first touch it holds 0, which is
        // ACTION_DOWN, so computeScroll restarts nothing until a touch has ended.
        touchAction = event.getAction() & MotionEvent.ACTION_MASK;
        resumeIfIdle();
        return ret;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll runs on every animation frame. Once the last touch ended in UP or CANCEL,
        // each call that finds the scroller finished restarts the full delay.
        resumeIfIdle();
    }

    private void onTouchDown() {
        if (adapter != null && adapter.getCount() == 1) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // DOWN starts a new gesture, and a MOVE that arrives without a prior DOWN is
                // treated as a start as well.
                scrollPending = false;
                onTouchDown();
                touchStarted = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchStarted) {
                    scrollPending = false;
                    onTouchDown();
                    touchStarted = true;
                } else {
                    if (scrollPending) {
                        handler.removeCallbacks(resumeTask);
                        handler.postDelayed(resumeTask, 2000);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(resumeTask);
                // Release and cancel queue resumeTask after 10ms; each event then continues to
                // ViewPager's dispatch.
                handler.postDelayed(resumeTask, 10);
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(resumeTask);
                handler.postDelayed(resumeTask, 10);
                break;
            default:
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onResumeDelayed() {
    }

    private void resumeIfIdle() {
        // Requiring both a finished gesture and a settled scroll keeps this from restarting the
        // timer in the middle of a fling.
        if ((touchAction == MotionEvent.ACTION_CANCEL || touchAction == MotionEvent.ACTION_UP) && scroller.isFinished() && canCycle()) {
            handler.removeCallbacks(autoScrollTask);
            scroller.setNextFixedDuration(false);
            handler.postDelayed(autoScrollTask, delay);
        }
    }

    public int getDelayTime() {
        return delay;
    }

    public void setDelayTime(int delay) {
        this.delay = delay;
    }

    private Runnable resumeTask;

    public void setPage(StatisticsContext page) {
        if (page instanceof AbsPage) {
            // Registers this view for the page's onStart and onStop so auto-scroll follows the
            // page lifecycle; pages of any other type are ignored.
            this.page = (AbsPage) page;
            this.page.addListener(this);
        }
    }

    @Override
    public void onStart() {
        startAutoScroll();
    }

    @Override
    public void onStop() {
        stopAutoScroll();
    }

    public abstract static class AbstractCircleAdapter extends PagerAdapter {
    }

    public static class FixedSpeedScroller extends Scroller {
        /**
         * Fixed duration in milliseconds, used whenever the flag is set, regardless of scroll
         * distance.
         */
        private int duration = 1000;
        private boolean fixedDurationPending = false;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setNextFixedDuration(boolean fixedDurationPending) {
            this.fixedDurationPending = fixedDurationPending;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int d) {
            // The flag is one-shot: the next startScroll from either overload consumes it, and
            // later scrolls use the caller's duration.
            if (fixedDurationPending) {
                super.startScroll(startX, startY, dx, dy, this.duration);
                fixedDurationPending = false;
            } else {
                super.startScroll(startX, startY, dx, dy, d);
            }
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            if (fixedDurationPending) {
                super.startScroll(startX, startY, dx, dy, duration);
                fixedDurationPending = false;
            } else {
                super.startScroll(startX, startY, dx, dy);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long time = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Logs the elapsed time to standard output when the pager's measure pass takes longer than
        // 600ms.
        if (System.currentTimeMillis() - time > 600) {
            System.out.println("aaaa  时长" + (System.currentTimeMillis() - time));
        }
    }
}
