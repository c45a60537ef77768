/*
 * Lets an activity be dismissed by dragging its content up or down. Touches pass to the children
 * until a move goes beyond the touch slop and travels farther vertically than horizontally. From
 * then on, handleDrag shifts the content with a negative scrollY, fades the parent's background
 * and reports the offset to OnAlphaChangeListener. On release, an offset over 300 px runs
 * animateOut, which slides the content off screen and then calls close; a smaller offset runs
 * animateBack, which springs the content back to zero. The touch handlers and the animators share
 * downY, dragOffset and baseOffset.
 */
package com.weibo.planetvideo.framework.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.weibo.planetvideo.framework.R;

/**
 * <p>
 * 初期化方法：
 * <li>在Activity根布局外包一个{@link FingerPanGroup}布局
 * <li>在要滑动退出的Activity中获取跟布局{@link FingerPanGroup},调用setOnAlphaChangeListener()方法添加一个监听器，用于监听上下滑动的过程和滑动结束时alpha改变事件
 */
public class FingerPanGroup extends FrameLayout {
    /**
     * Receives drag progress. onDragOffset fires on every move and again when the view closes or
     * finishes springing back; onAlphaChanged fires only from dispatchAlphaUpdate, always with
     * 1.0.
     */
    public interface OnAlphaChangeListener {
        /**
         * 在上下滑动过程中及滑动结束时回调内容的偏移量.
         * 
         * @param dragOffset the scroll offset of content view.
         */
        void onDragOffset(float dragOffset);

        /**
         * 在放手后的动画结束时背景重新设置alpha.
         * 
         * @param alphaRemain the alpha value
         */
        void onAlphaChanged(float alphaRemain);
    }

    /**
     * When set, close calls this instead of finishing the hosting Activity.
     */
    public interface OnCloseListener {
        void onClose();
    }

    private static final String TAG = FingerPanGroup.class.getSimpleName();
    /**
     * Extra pixels added to the view height in the fade divisor, so one screen of drag never fully
     * fades the background: with a height of 1500, a 400 px drag gives 1 - 400/2000 = 0.8.
     */
    private static int dragRange = 500;
    private float downY;
    private float downX;
    private int touchSlop;
    /**
     * Switched by setInterceptStatus; only this view's own vertical-drag interception depends on
     * it.
     */
    private boolean interceptEnabled = true;
    private float dragOffset; // 正在滑动界面
    private float baseOffset = 0; // 滑动界面起始位置
    private boolean animatingBack = false; // 放手后的回弹正使用中
    private OnAlphaChangeListener alphaListener;
    private OnCloseListener closeListener;
    private int enterAnimRes = R.anim.fade_in;
    private int exitAnimRes = R.anim.fade_out;

    public FingerPanGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    public FingerPanGroup(Context context) {
        this(context, null);
    }

    public FingerPanGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.getTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ifIntercept = false;
        switch (event.getAction() & event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Recorded here because a child may take the DOWN event, so onTouchEvent never sees
            // it; this keeps the drag measured from the original touch point, slop included.
            downY = event.getRawY();
            downX = event.getRawX();
            break;
        case MotionEvent.ACTION_MOVE:
            // intercept a mainly vertical move beyond the touch slop
            if (interceptEnabled && Math.abs(event.getRawY() - downY) > touchSlop && Math.abs(event.getRawY() - downY) > Math.abs(event.getRawX() - downX)) {
                ifIntercept = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            break;
        default:
            break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent, and the child that had it
        // receives a cancel.
        if (ifIntercept || super.onInterceptTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            handleDrag(event);
            break;
        case MotionEvent.ACTION_UP:
            onTouchRelease();
            break;
        default:
            break;
        }
        // Claiming every event, DOWN included, keeps the gesture here even when no child consumed
        // it.
        return true;
    }

    private void handleDrag(MotionEvent event) {
        // baseOffset holds the last position written by animateBack, so the offset counts from
        // where the content currently sits rather than from zero.
        dragOffset = event.getRawY() - downY + baseOffset;
        float alpha = 1 - Math.abs(dragOffset / (dragRange + getHeight()));
        if (alpha > 1) {
            alpha = 1;
        } else if (alpha < 0) {
            alpha = 0;
        }
        // The drag fade is scaled to at most 150 of 255, so the background dims as soon as
        // dragging starts; animateBack restores it to 255.
        setParentAlpha((int) (alpha * 150));
        if (alphaListener != null) {
            alphaListener.onDragOffset(dragOffset);
        }
        // Scrolling by the negated offset moves the content with the finger: a downward drag of
        // 200 gives a scrollY of -200, which shifts the children down.
        setScrollY(-(int) dragOffset);
    }

    private void onTouchRelease() {
        // The 300 px threshold applies in both directions; the sign of the offset then picks the
        // exit direction.
        if (Math.abs(dragOffset) > 300) {
            animateOut(dragOffset);
        } else {
            animateBack();
        }
    }

    private void setParentAlpha(int alpha) {
        try {
            ViewGroup parent = ((ViewGroup) getParent());
            if (parent != null && parent.getBackground() != null) {
                // mutate() gives this background its own state, so the alpha change is not shared
                // with other drawables loaded from the same resource.
                parent.getBackground().mutate().setAlpha(alpha);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 向上或向下关闭界面.
     */
    public void animateOut(float type) {
        // Only the sign of type is used; both branches start from the current dragOffset, run
        // linearly for 150 ms and end in close.
        if (type > 0) {
            // Animating to getHeight scrolls the content fully below the view for a downward exit.
            ValueAnimator animationUp = ValueAnimator.ofFloat(dragOffset, getHeight());
            animationUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    setScrollY(-(int) value);
                }
            });
            animationUp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    close();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animationUp.setDuration(150);
            animationUp.setInterpolator(new LinearInterpolator());
            animationUp.start();
        } else {
            // Animating to the negative height sends the content off the top.
            ValueAnimator animationDown = ValueAnimator.ofFloat(dragOffset, -getHeight());
            animationDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    setScrollY(-(int) value);
                }
            });
            animationDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    close();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animationDown.setDuration(150);
            animationDown.setInterpolator(new LinearInterpolator());
            animationDown.start();
        }
    }

    private void close() {
        // Listeners get the final offset and alpha 1.0 before the screen goes away.
        dispatchAlphaUpdate();
        // With no close listener the context is cast to Activity, so it must be one; the activity
        // finishes with the fade animations held in enterAnimRes and exitAnimRes.
        if (closeListener != null) {
            closeListener.onClose();
        } else {
            ((Activity) getContext()).finish();
            ((Activity) getContext()).overridePendingTransition(enterAnimRes, exitAnimRes);
        }
    }

    /**
     * 释放手指后回到初始位置
     */
    private void animateBack() {
        ValueAnimator animation = ValueAnimator.ofFloat(dragOffset, 0);
        animation.setDuration(150);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates take effect only while animatingBack is set; they also move baseOffset,
                // so a drag started mid-animation continues from the displayed position.
                if (animatingBack) {
                    dragOffset = (Float) animation.getAnimatedValue();
                    baseOffset = dragOffset;
                    setScrollY(-(int) dragOffset);
                }
            }
        });
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatingBack = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Final reset: the offset goes to zero, the background returns to full alpha after
                // the 150 cap used while dragging, and listeners are notified.
                if (animatingBack) {
                    dragOffset = 0;
                    setParentAlpha(255);
                    invalidate();
                    dispatchAlphaUpdate();
                }
                animatingBack = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animation.start();
    }

    public void setOnAlphaChangeListener(OnAlphaChangeListener listener) {
        alphaListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Disables only this view's own vertical interception; FrameLayout's interception in the super
     * call still applies.
     */
    public void setInterceptStatus(boolean enable) {
        interceptEnabled = enable;
    }

    /**
     * Reports the current offset together with alpha 1.0; called from close and at the end of a
     * spring-back.
     */
    private void dispatchAlphaUpdate() {
        if (alphaListener != null) {
            alphaListener.onDragOffset(dragOffset);
            alphaListener.onAlphaChanged(1.0f);
        }
    }
}
