/*
 * Radio group that picks one of five playback speeds, marking the chosen button with a trailing "
 * •" and bold type. onFinishInflate caches the five buttons and installs the change listener, so
 * it must run before setSpeed. A user check goes through onSpeedButtonChecked, then reports
 * currentSpeed to the listener and shows a toast. setSpeed uses the same marking step but neither
 * notifies nor toasts. Both paths share selectedButton to know which label to unmark.
 */
package com.weibo.planet.video.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weibo.planet.framework.utils.ToastUtil;
import com.weibo.planetvideo.R;

public class SpeedRadioGroup extends RadioGroup {
    private RadioButton speed05Button;
    private RadioButton speed10Button;
    private RadioButton speed125Button;
    private RadioButton speed15Button;
    private RadioButton speed20Button;
    private RadioButton selectedButton;
    /**
     * Indexed in button order, check1 to check5. onSpeedButtonChecked reads currentSpeed from this
     * array.
     */
    public final float[] speeds = new float[]{.5f, 1f, 1.25f, 1.5f, 2.0f};
    private float currentSpeed = 1f;
    /**
     * Must be set before the first checked change, because onCheckedChanged calls it directly.
     */
    private OnSpeedChangeListener speedListener;

    public SpeedRadioGroup(Context context) {
        super(context);
    }

    public SpeedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeedListener(OnSpeedChangeListener speedListener) {
        this.speedListener = speedListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        speed05Button = findViewById(R.id.check1);
        speed10Button = findViewById(R.id.check2);
        speed125Button = findViewById(R.id.check3);
        speed15Button = findViewById(R.id.check4);
        speed20Button = findViewById(R.id.check5);

        // Each change strips the trailing " •" from selectedButton's label before marking the new
        // button, so this must be the button that starts out marked.
        selectedButton = speed10Button;

        setOnCheckedChangeListener(checkedChangeListener);
    }

    private final OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Order matters: the marking step updates currentSpeed, which the listener and the
            // toast then read.
            onSpeedButtonChecked(checkedId);
            speedListener.onSpeedChanged(currentSpeed);
            ToastUtil.show("已切换到"+ currentSpeed +"倍速");
        }
    };

    private void onSpeedButtonChecked(int checkedId) {
        // Removes the two trailing mark characters (" •") from the previous label.
        selectedButton.setText(selectedButton.getText().subSequence(0, selectedButton.getText().length() - 2));
        // Un-bolds the old button before selectedButton is reassigned below.
        selectedButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // An id that matches none of the five leaves currentSpeed and selectedButton unchanged.
        // The old button then loses its mark and is bolded again without it.
        if (checkedId == R.id.check1) {
            currentSpeed = speeds[0];
            speed05Button.setText(speed05Button.getText() + " •");
            selectedButton = speed05Button;
        } else if (checkedId == R.id.check2) {
            currentSpeed = speeds[1];
            speed10Button.setText(speed10Button.getText() + " •");
            selectedButton = speed10Button;
        } else if (checkedId == R.id.check3) {
            currentSpeed = speeds[2];
            speed125Button.setText(speed125Button.getText() + " •");
            selectedButton = speed125Button;
        } else if (checkedId == R.id.check4) {
            currentSpeed = speeds[3];
            speed15Button.setText(speed15Button.getText() + " •");
            selectedButton = speed15Button;
        } else if (checkedId == R.id.check5) {
            currentSpeed = speeds[4];
            speed20Button.setText(speed20Button.getText() + " •");
            selectedButton = speed20Button;
        }
        selectedButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setSpeed(float speed) {
        // This value is overwritten by the speeds entry of the mapped button. For example,
        // setSpeed(3f) maps to check5 and leaves currentSpeed at 2.0.
        currentSpeed = speed;
        // Only the label and typeface change. The radio button's checked state is untouched, so no
        // change callback fires.
        onSpeedButtonChecked(speedToButtonId(speed));
    }

    private int speedToButtonId(float speed) {
        // Exact float comparison: only the four listed values match, and any other speed, such as
        // 0.75f, falls through to check5.
        if (speed == .5f) {
            return R.id.check1;
        } else if (speed == 1f) {
            return R.id.check2;
        } else if (speed == 1.25f) {
            return R.id.check3;
        } else if (speed == 1.5) {
            return R.id.check4;
        } else {
            return R.id.check5;
        }
    }

    public interface OnSpeedChangeListener {
        void onSpeedChanged(float newSpeed);
    }
}
