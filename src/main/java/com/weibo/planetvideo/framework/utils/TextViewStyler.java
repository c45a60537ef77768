/*
 * Toggles a TextView between an enabled look (`c_white` text on `common_blue_corner_22`) and a
 * disabled look (`c_white_t50` on `common_blue_grey_corner_22`), along with its enabled state. A
 * null view is ignored.
 */
package com.weibo.planetvideo.framework.utils;

import android.widget.TextView;

import com.weibo.planetvideo.framework.R;

public class TextViewStyler {

    public static void setEnabledStyle(TextView textView, boolean isEnabled){
        if (textView == null) return;
        textView.setEnabled(isEnabled);
        if (isEnabled) {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.c_white));
            textView.setBackground(textView.getContext().getDrawable(R.drawable.common_blue_corner_22));
        }else {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.c_white_t50));
            textView.setBackground(textView.getContext().getDrawable(R.drawable.common_blue_grey_corner_22));
        }
    }
}
