/*
 * Reports when the soft keyboard opens or closes by watching how this layout's height shrinks.
 * Each measure pass records the largest laid-out height seen. It treats the keyboard as shown when
 * the new measured height is more than a quarter of the current height below that maximum. The
 * listener is called only when this state changes.
 */
package com.weibo.planetvideo.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NewDetectKeyboardLayout extends FrameLayout {

    public interface KeyboardListener {

        void onKeyboardShown(final int maxHeight );

        void onKeyboardHidden();
    }

    private KeyboardListener listener;
    /**
     * The last reported state; callbacks fire only when a new measure pass flips it.
     */
    private boolean keyboardShown = false;
    /**
     * Largest laid-out height seen so far; it only grows, and onKeyboardShown receives it.
     */
    private int maxHeight;

    public NewDetectKeyboardLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int currentHeight = getHeight();
        if ( currentHeight > maxHeight ) {
            maxHeight = currentHeight;
        }
        int newHeight = getMeasuredHeight();
        boolean show;
        // A zero measured height counts as hidden. For example, with a max and current height of
        // 2000 the limit is 500, so a measured 1200 (a drop of 800) counts as shown and 1700 (a
        // drop of 300) as hidden.
        if( newHeight == 0 || maxHeight - newHeight <= (currentHeight / 4) ) {
            show = false;
        } else {
            show = true;
        }
        if ( show != keyboardShown ) {
            keyboardShown = show;
            if  ( listener != null ) {
                if ( keyboardShown) {
                    listener.onKeyboardShown(maxHeight);
                } else {
                    listener.onKeyboardHidden();
                }
            }
        }
    }
}
