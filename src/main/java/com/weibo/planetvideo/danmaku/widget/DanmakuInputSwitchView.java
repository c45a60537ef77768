/*
 * Combines a danmaku on/off switch with an input tip label. The check view flips the global switch
 * in DanmakuUtils, and the tip forwards clicks only while the switch is on. While attached, the
 * view listens to DanmakuUtils; each change runs applySwitch, which marks the check view selected
 * and drives a ValueAnimator. Switching off narrows the background from the tip width to the check
 * width and fades the tip; switching on reverses this. A runnable posted from the constructor sets
 * the first background width and the initial state.
 */
package com.weibo.planetvideo.danmaku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;

public class DanmakuInputSwitchView extends FrameLayout implements DanmakuUtils.SwitchListener {
    /**
     * Set by the runnable posted from the constructor; onAttachedToWindow re-applies the switch
     * state only after it is set.
     */
    private boolean laidOut; // 是否完成视图布局
    private View backgroundView;
    private TextView tipsView;
    private ImageView checkView;
    private ViewGroup checkBkgView;
    private ValueAnimator valueAnimator;
    private int type;
    private Drawable checkedDrawable, defaultDrawable;

    public DanmakuInputSwitchView(Context context) {
        this(context, null);
    }

    public DanmakuInputSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_danmaku_input_switch_view, this);
        backgroundView = findViewById(R.id.backgroundView);
        tipsView = findViewById(R.id.tipsView);
        checkView = findViewById(R.id.checkView);
        checkBkgView = findViewById(R.id.checkBkgView);
        checkView.setOnClickListener(DanmakuInputSwitchView::onCheckClicked);

        // Progress 0 means the tip is fully shown and 1 means it is collapsed to the check view's
        // width.
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int tipsWidth = tipsView.getMeasuredWidth();
                int switchWidth = checkView.getMeasuredWidth();
                float progress = (float) animation.getAnimatedValue();
                LogUtils.debug("DanmakuInputSwitchView", "progress:" + progress);
                // The tip fades within the first half of the animation, e.g. progress 0.25 gives
                // normalize(0.75) = (0.75 - 0.5) / 0.5 = 0.5, and progress 0.5 or more gives 0.
                tipsView.setAlpha(normalize(1 - progress, .5f, 1));
                // Interpolates linearly, e.g. tip 200 px and check 40 px at progress 0.5 gives 40
                // + 160 × 0.5 = 120 px.
                backgroundView.getLayoutParams().width = (int) (switchWidth + (tipsWidth - switchWidth) * (1 - progress));
                backgroundView.requestLayout();
            }

            // Clamps v to [min, max] and rescales it to [0, 1].
            private float normalize(float v, float min, float max) {
                if (v < min) {
                    return 0;
                } else if (v > max) {
                    return 1;
                }
                return (v - min) / (max - min);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                // Widths are read inside this posted runnable rather than in the constructor.
                if (!laidOut) {
                    laidOut = true;
                    backgroundView.getLayoutParams().width = tipsView.getMeasuredWidth();
                    backgroundView.requestLayout();

                    setSwitchOn(DanmakuUtils.isDanmakuSwitchOn());
                }
            }
        });
    }

    /**
     * Only flips the stored value; the views themselves are updated in onDanmakuSwitchChanged
     * while attached.
     */
    private static void onCheckClicked(View v) {
        DanmakuUtils.setDanmakuSwitchOn(!DanmakuUtils.isDanmakuSwitchOn());

    }

    /**
     * Type 1 pads the tip 14/51 dp left/right and type 2 pads it 12/48 dp; any other type keeps
     * the current padding.
     */
    public void setType(int type) {
        this.type = type;
        switch (type) {
            case 1:
                tipsView.setPadding(
                        DeviceUtils.dpToPx(14),
                        tipsView.getPaddingTop(),
                        DeviceUtils.dpToPx(51),
                        tipsView.getPaddingBottom()
                );
                break;
            case 2:
                tipsView.setPadding(
                        DeviceUtils.dpToPx(12),
                        tipsView.getPaddingTop(),
                        DeviceUtils.dpToPx(48),
                        tipsView.getPaddingBottom()
                );
                break;
        }

    }

    /**
     * 可绘制状态
     */
    public void setCustomCheckedDrawable(Drawable d) {
        checkedDrawable = d;
        updateCheckDrawable();
    }

    public void setCustomDefaultDrawable(Drawable d) {
        defaultDrawable = d;
        updateCheckDrawable();
    }

    /**
     * Does nothing until both drawables are set; the selected state shows checkedDrawable and
     * every other state shows defaultDrawable.
     */
    private void updateCheckDrawable() {
        if (checkedDrawable == null || defaultDrawable == null)
            return;
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, checkedDrawable);
        drawable.addState(new int[]{}, defaultDrawable);
        checkView.setImageDrawable(drawable);
    }

    public void setCheckViewBkg(int id) {
        checkBkgView.setBackgroundResource(id);
    }

    public void setTipsColor(int color) {
        tipsView.setTextColor(color);
    }

    public void setTipsBkgDrawable(Drawable d) {
        backgroundView.setBackground(d);
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
    }

    public void setSwitchOn(boolean on) {
        applySwitch(on, false);
    }

    /**
     * Re-reads the stored value after writing it, so the views follow what DanmakuUtils holds.
     * Duration 0 moves straight to the final frame. On reverses the animator toward 0, which
     * widens the background; off starts it toward 1.
     */
    private void applySwitch(boolean on, boolean animated) {
        DanmakuUtils.setDanmakuSwitchOn(on);
        on = DanmakuUtils.isDanmakuSwitchOn();
        checkView.setSelected(on);
        valueAnimator.setDuration(animated ? 200 : 0);
        LogUtils.debug("DanmakuInputSwitchView", "valueAnimator : " + (on ? "reverse" : "start"));
        if (on) {
            valueAnimator.reverse();
        } else {
            valueAnimator.start();
        }
    }

    /**
     * 弹幕开关按钮的背景
     */
    public void setDanmakuIconBkg(int resId) {
        checkView.setBackgroundResource(resId);
    }

    public Drawable getIconBackground() {
        return checkView.getBackground();
    }

    public void setOnInputClickListener(final OnClickListener l) {
        tipsView.setOnClickListener(v -> dispatchTipsClick(l, v));
    }

    /**
     * Clicks are swallowed while the switch is off; a null listener is ignored.
     */
    private static void dispatchTipsClick(OnClickListener l, View v) {
        if (!DanmakuUtils.isDanmakuSwitchOn()) {
            return;
        }
        if (l != null) {
            l.onClick(v);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-syncs without animation only after the first layout, since a change made while
        // detached is not delivered.
        if (laidOut) {
            setSwitchOn(DanmakuUtils.isDanmakuSwitchOn());
        }


        DanmakuUtils.addSwitchListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DanmakuUtils.removeSwitchListener(this);
    }

    @Override
    public void onDanmakuSwitchChanged() {
        applySwitch(DanmakuUtils.isDanmakuSwitchOn(), true);
    }
}
