/*
 * Radio group for picking one of five fixed playback speeds. Three parallel lists map each
 * position to a label, a button id and a speed, and the buttons are looked up after inflation. A
 * user check marks the chosen button, stores its speed, notifies the listener, logs an analytics
 * event and shows a toast. setSpeed only updates the marking, for a speed set from code.
 */
package com.weibo.planetvideo.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.system.PlanetApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedRadioGroup extends RadioGroup {

    /**
     * -1 matches no entry in mSpeeds, so no option is marked until a speed is set or chosen.
     */
    private float mSpeed = -1;// 表示无效速度

    private List<RadioButton> mSpeedViews = new ArrayList<>();
    /**
     * Index i in mSpeeds, mSpeedLabels, mSpeedIds and mSpeedViews refers to the same option, so
     * the lists must keep the same length and order.
     */
    private List<Float> mSpeeds = new ArrayList<>();
    private List<String> mSpeedLabels = new ArrayList<>();
    private List<Integer> mSpeedIds = new ArrayList<>();
    private SpeedChangeListener mListener;
    /**
     * Text color of the unselected options; opaque white by default.
     */
    private int mNoActiveColor = 0xFFFFFFFF;

    public SpeedRadioGroup(Context context) {
        this(context, null);
    }

    public SpeedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpeedLabels.addAll(Arrays.asList(new String[] {"0.5X", "1.0X(默认)", "1.25X", "1.5X", "2.0X"}));
        mSpeedIds.addAll(Arrays.asList(new Integer[] {R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5}));
        mSpeeds.addAll(Arrays.asList(new Float[] {0.5f, 1.0f, 1.25f, 1.5f, 2.0f}));
    }

    public void setSpeedListener(SpeedChangeListener listener) {
        mListener = listener;
    }

    public void setNoActiveColor(int color) {
        mNoActiveColor = color;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Buttons are looked up in id order, which keeps mSpeedViews aligned with the other lists;
        // the inflated layout must contain all five ids.
        for (Integer id : mSpeedIds) {
            mSpeedViews.add((RadioButton) findViewById(id));
        }
        // Registered only after the views are collected, because the handler indexes into
        // mSpeedViews.
        setOnCheckedChangeListener(mCheckedListener);
    }

    private final RadioGroup.OnCheckedChangeListener mCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            updateCheckedSpeed(checkedId);
            // mSpeed has already been updated, so the listener gets the new value; an id missing
            // from the list leaves the previous speed in place.
            mListener.onChanged(mSpeed);
            Map<String, String> map = new HashMap<>();
            map.put("speed", mSpeed + "");
            UmengUtils.onEvent(PlanetApplication.getApp(), "10029", map);
            ToastUtils.showShort("已切换到" + mSpeed + "倍速");
        }
    };

    private void updateCheckedSpeed(int checkedId) {
        for (int i = 0; i < mSpeedViews.size(); i++) {
            // Resets every option to its plain label and inactive color before the chosen one is
            // marked.
            mSpeedViews.get(i).setText(mSpeedLabels.get(i));
            mSpeedViews.get(i).setTextColor(mNoActiveColor);
        }
        int index = mSpeedIds.indexOf(checkedId);
        // The upper bound 5 equals the number of options.
        if (index >= 0 && index < 5) {
            mSpeedViews.get(index).setTextColor(getContext().getResources()
                    .getColor(com.weibo.planetvideo.video.R.color.c_ff595e));
            // Checking R.id.check3 gives index 2, which shows "1.25X  •" and sets mSpeed to 1.25.
            mSpeedViews.get(index).setText(mSpeedLabels.get(index) + "  •");
            mSpeed = mSpeeds.get(index);
        }
    }

    /**
     * Only relabels: it neither checks a button nor notifies the listener, logs or shows a toast.
     */
    public void setSpeed(float speed) {
        this.mSpeed = speed;
        refreshLabels();
    }

    private void refreshLabels() {
        for (int i = 0; i < mSpeedViews.size(); i++) {
            mSpeedViews.get(i).setText(mSpeedLabels.get(i));
            mSpeedViews.get(i).setTextColor(mNoActiveColor);
        }
        // Matches by exact float equality, so the speed must be one of the listed values, such as
        // 1.5f; any other value leaves every option unmarked.
        int index = mSpeeds.indexOf(mSpeed);
        if (index >= 0 && index < 5) {
            mSpeedViews.get(index).setTextColor(getContext().getResources()
                    .getColor(com.weibo.planetvideo.video.R.color.c_ff595e));
            mSpeedViews.get(index).setText(mSpeedLabels.get(index) + "  •");
        }
    }

    public interface SpeedChangeListener {
        void onChanged(float speed);
    }
}
