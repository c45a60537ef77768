/*
 * Advances the pager one page every delayTime milliseconds while cycling is enabled, the view is
 * attached and visible, and the adapter has more than one page. A single autoScrollTask on a
 * main-thread handler drives this: each run arms FixedScroller so that page change animates over a
 * fixed duration, moves to the next item and re-posts itself. Touch input cancels the pending run.
 * Once the finger is lifted and the scroll animation has finished, restartIfIdle schedules it
 * again. An optional PausableHost can pause and resume the cycle through pauseCycle and
 * resumeCycle.
 */
package com.weibo.planet.cardlist.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.weibo.planet.framework.base.Pausable;
import com.weibo.planet.framework.base.PausableHost;

import java.lang.reflect.Field;

/**
 * 可循环轮播图片之ViewPager
 *
 * @see {@link AbstractCircleAdapter}, {@link PagerAdapter}
 */
public class CycleViewPager extends ViewPager implements Pausable {

    /**
     * Same quintic ease-out curve as in BannerView: f(t) = (t-1)^5 + 1, fast at first and slowing
     * to a stop.
     */
    private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    private AbstractCircleAdapter adapter;
    private int currentIndex = 0;
    /**
     * 切换事件间隔
     */
    private int delayTime = 1000;
    private boolean cycleEnabled = true;

    private Handler handler = new Handler(Looper.getMainLooper());

    private FixedScroller fixedScroller;
    private boolean touchHeld = false;
    private boolean touchDown = false;
    private PausableHost attachListener;


    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scroller is a private ViewPager field, reached here through reflection. Reflection
        // exceptions are swallowed and the constructor still completes.
        Class<?> c = ViewPager.class;
        Field f;
        try {
            // 替换ViewPager内部的Scroller，以便控制自动翻页时的滚动时长
            f = c.getDeclaredField("mScroller");
            f.setAccessible(true);
            fixedScroller = new FixedScroller(getContext(),
                    SCROLL_INTERPOLATOR);
            f.set(this, fixedScroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public void setEnableCycle(boolean enableCycle) {
        this.cycleEnabled = enableCycle;
        // Enabling posts a fresh run after delayTime. Disabling cancels the pending run and clears
        // any armed fixed duration.
        if (cycleEnabled) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, delayTime);
        } else {
            fixedScroller.setNextFixed(false);
            handler.removeCallbacks(autoScrollTask);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
        if (attachListener != null) {
            attachListener.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
        if (attachListener != null) {
            attachListener.unregister(this);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window stops cycling and showing it restarts cycling, so a banner on a
        // background screen does not keep scrolling.
        if (visibility != VISIBLE) {
            stopAutoScroll();
        } else {
            startAutoScroll();
        }
    }

    /**
     * 开始自动播放
     */
    public void startAutoScroll() {
        // Clearing nextFixed first stops a leftover fixed duration from applying to some unrelated
        // scroll after the task is cancelled.
        fixedScroller.setNextFixed(false);
        handler.removeCallbacks(autoScrollTask);
        if (canAutoScroll())
            handler.postDelayed(autoScrollTask, delayTime);
    }

    /**
     * 停止自动播放
     */
    public void stopAutoScroll() {
        fixedScroller.setNextFixed(false);
        handler.removeCallbacks(autoScrollTask);
    }

    private boolean canAutoScroll() {
        // With one page or fewer there is nothing to cycle to, so no run is posted.
        return cycleEnabled && adapter != null && adapter.getCount() > 1;
    }


    public CycleViewPager(Context context) {
        this(context, null);
    }

    /**
     * When armed with setNextFixed(true), this Scroller uses fixedDuration (1000 ms) for the very
     * next startScroll only and then disarms itself. Otherwise it passes the caller's duration
     * through.
     */
    public static class FixedScroller extends Scroller {
        private int fixedDuration = 1000;
        private boolean nextFixed = false;

        public FixedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setNextFixed(boolean nextFixed) {
            this.nextFixed = nextFixed;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            if (nextFixed) {
                super.startScroll(startX, startY, dx, dy, fixedDuration);
                // This is a one-shot flag, cleared here so later swipes and settles use
                // ViewPager's own durations.
                nextFixed = false;
            } else {
                super.startScroll(startX, startY, dx, dy, duration);
            }
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            if (nextFixed) {
                super.startScroll(startX, startY, dx, dy, fixedDuration);
                nextFixed = false;
            } else {
                super.startScroll(startX, startY, dx, dy);
            }
        }
    }

    public FixedScroller getFixedScroller() {
        return this.fixedScroller;
    }

    public static abstract class AbstractCircleAdapter extends PagerAdapter {
    }

    public void setAbstractCircleAdapter(AbstractCircleAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        // Setting a new adapter resets the timer, so the first automatic move comes delayTime
        // after this call.
        handler.removeCallbacks(autoScrollTask);
        if (canAutoScroll()) {
            handler.postDelayed(autoScrollTask, delayTime);
        }
    }

    private int touchAction;

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {

        // The user takes over: the pending automatic move is dropped and the fixed duration
        // disarmed, so the drag and fling use normal timing.
        handler.removeCallbacks(autoScrollTask);
        fixedScroller.setNextFixed(false);

        boolean res = super.onTouchEvent(arg0);

        // Saved for restartIfIdle, which restarts cycling only after an UP or a CANCEL.
        touchAction = arg0.getAction() & MotionEvent.ACTION_MASK;

        restartIfIdle();
        return res;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs on each scroll animation frame. After the finger is lifted, this lets auto-scroll
        // restart once the settle animation ends.
        restartIfIdle();
    }

    private void prepareTouch() {
        if (adapter != null && adapter.getCount() == 1)
            return;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Tracks the touch gesture before ViewPager handles it. A MOVE with no earlier DOWN is
        // treated as the start of a gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchHeld = false;
                prepareTouch();

                touchDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchDown) {
                    touchHeld = false;
                    prepareTouch();
                    touchDown = true;
                } else {
                    if (touchHeld) {
                        handler.removeCallbacks(resumeTask);
                        handler.postDelayed(resumeTask, 2000);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(resumeTask);
                handler.postDelayed(resumeTask, 10);
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            resumeScroll();
        }
    };

    private void resumeScroll() {

    }

    private void restartIfIdle() {
        // Each qualifying call cancels and re-posts autoScrollTask, so the next automatic move
        // comes delayTime after the latest call.
        if ((touchAction == MotionEvent.ACTION_CANCEL || touchAction == MotionEvent.ACTION_UP)) {
            if (fixedScroller.isFinished()) {
                if (canAutoScroll()) {
                    handler.removeCallbacks(autoScrollTask);
                    fixedScroller.setNextFixed(false);
                    handler.postDelayed(autoScrollTask, delayTime);
                }
            }
        }
    }


    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(autoScrollTask);
            if (canAutoScroll()) {
                // Armed just before setCurrentItem, so the smooth scroll it starts runs for
                // fixedDuration instead of the duration ViewPager computes.
                fixedScroller.setNextFixed(true);
                // Asks for the next index on every run; the index is never reset here.
                CycleViewPager.this.setCurrentItem(getCurrentItem() + 1, true);
                handler.postDelayed(autoScrollTask, delayTime);
            }
        }
    };

    /**
     * Returns the current time interval between automatic swapping events
     *
     * @return delay time in milliseconds
     */
    public int getDelayTime() {
        return delayTime;
    }

    /**
     * Sets the time interval between automatic swapping events.
     *
     * @param delayTime a delay time in milliseconds
     */
    public void setDelayTime(int delayTime) {
        // The new delay applies from the next post; a run already scheduled keeps its old delay.
        this.delayTime = delayTime;
    }

    public void setFooContext(PausableHost device) {
        // The host is stored so that attach and detach register and unregister this view again.
        // Registration also happens right away here.
        this.attachListener = device;
        device.register(this);
    }

    @Override
    public void pauseCycle() {
        stopAutoScroll();
    }

    @Override
    public void resumeCycle() {
        startAutoScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Times the base measure and prints the elapsed milliseconds to standard output when they
        // exceed 600.
        long s = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (System.currentTimeMillis() - s > 600) {
            System.out.println("aaaa  时长" + (System.currentTimeMillis() - s));
        }
    }
}
