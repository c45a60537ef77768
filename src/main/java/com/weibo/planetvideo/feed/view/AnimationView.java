/*
 * Lottie view used as a one-shot toggle: a tap on an unselected view plays the animation once at
 * double speed, while a tap on a selected view reports a click instead. Listeners hear when the
 * animation starts, and they hear about its finish when the animated fraction reaches 1, but only
 * for a run started by performToggle. setSelect jumps straight to the last or first frame and
 * turns that finish report off.
 */
package com.weibo.planetvideo.feed.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public class AnimationView extends LottieAnimationView {

    /**
     * Changed only by setSelect; performToggle does not set it after playing, so the selected
     * branch is reached only after setSelect(true).
     */
    private boolean selected = false;
    /**
     * Gate for the finish callback: performToggle sets it true when it plays, and setSelect sets
     * it false so that jumping to full progress there is not reported as a finished animation.
     */
    private boolean animationEnabled = true;

    private OnViewClickListener viewClickListener;

    public AnimationView(Context context) {
        this(context, null);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    private void initAnimation() {
        // 设置动画只播放1次
        setRepeatCount(0);
        // 设置动画播放速度
        setSpeed(2f);
        addAnimatorUpdateListener(this::onAnimationUpdate);

    }

    private void onAnimationUpdate(ValueAnimator animation) {
        if (animation.getAnimatedFraction() >= 1 && animationEnabled) {
            if (viewClickListener != null) {
                viewClickListener.onAnimationFinished();
            }
        }
    }

    /**
     * Clicks are not handled until this is called; after it, each tap runs performToggle.
     */
    public void bindClick() {
        setOnClickListener(this::onSelfClick);
    }

    private void onSelfClick(View v) {
        performToggle();
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        viewClickListener = listener;
    }

    public void setSelect(boolean isSelected) {
        selected = isSelected;
        animationEnabled = false;
        if (selected) {
            setProgress(1f);
        } else {
            setProgress(0f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    /**
     * 执行动画，并进行选中/取消选中回调
     */
    public void performToggle() {
        if (selected) {
            if (viewClickListener != null) {
                viewClickListener.onClickSelected();
            }
        } else if (!isAnimating()) {
            playAnimation();
            animationEnabled = true;
            if (viewClickListener != null) {
                viewClickListener.onAnimationStarted();
            }
        }
    }

    /**
     * 动画View点击回调接口
     */
    public interface OnViewClickListener {
        void onClickSelected();

        void onAnimationStarted();

        void onAnimationFinished();
    }
}
