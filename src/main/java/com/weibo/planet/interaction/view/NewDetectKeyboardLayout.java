/*
 * Guesses soft keyboard visibility from how much the layout shrinks between measures, tracking the
 * tallest height seen and telling the listener only when the guess changes.
 */
package com.weibo.planet.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NewDetectKeyboardLayout extends FrameLayout {
    private boolean keyboardVisible = false;

    private KeyboardListener keyboardListener;

    private int maxLayoutHeight;

    public NewDetectKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getHeight is the size from the last layout, while getMeasuredHeight is the new measure.
        // With a tallest height of 1920, a last height of 1920 and a new height of 1100, the 820
        // drop exceeds 480, so the keyboard counts as shown.
        final int height = getHeight();
        if (height > maxLayoutHeight) {
            maxLayoutHeight = height;
        }
        final int newHeight = getMeasuredHeight();

        // the keyboard is taken as shown once the layout shrinks by more than a quarter
        boolean visible = newHeight != 0 && maxLayoutHeight - newHeight > height / 4;

        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            if (keyboardListener != null) {
                if (keyboardVisible) {
                    // Passes the tallest height seen, not the size of the drop.
                    keyboardListener.onKeyboardShown(maxLayoutHeight);
                } else {
                    keyboardListener.onKeyboardHidden();
                }
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }
}
