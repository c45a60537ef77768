// Stand-in for com.suke.widget.SwitchButton (the "switch-button" Android library, not served on Maven Central):
// a checkable view that flips on click and reports to one OnCheckedChangeListener, as SettingPage uses it.
package com.suke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends android.widget.Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> {
            if (listener != null) {
                listener.onCheckedChanged(SwitchButton.this, isChecked);
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
