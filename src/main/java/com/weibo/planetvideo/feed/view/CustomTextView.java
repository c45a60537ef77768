/*
 * Text view that consumes touches only when it has a click listener or the gesture has hit a
 * ClickableSpan, so other touches fall through to its parents. hasLinkTouch is reset on each
 * ACTION_DOWN, set once any event in the gesture lands on a span, and checked in performClick to
 * swallow the view's own click for that link tap. Its scroller starts every scroll with zero
 * distance.
 */
package com.weibo.planetvideo.feed.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    /**
     * True from the first event of the current gesture that lands on a ClickableSpan until
     * performClick consumes it or the next ACTION_DOWN.
     */
    private boolean hasLinkTouch;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    private void initScroller(Context context) {
        setScroller(new SlowScroller(getContext()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hasLinkTouch = false;
        }
        MovementMethod method = getMovementMethod();
        CharSequence text = getText();
        boolean isLinkTouched = false;
        if (method == null || !(text instanceof Spannable)) {
            isLinkTouched = false;
        } else {
            isLinkTouched = isLinkTouched(event);
        }
        if (isLinkTouched) {
            hasLinkTouch = isLinkTouched;
        }
        // Returning false when there is no listener and no link hit lets the parent handle the
        // gesture.
        if (hasOnClickListeners() || hasLinkTouch) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean performClick() {
        // A tap that hit a link is consumed here so the click listener does not run, and the flag
        // is cleared so the next plain click still works.
        if (hasLinkTouch) {
            hasLinkTouch = false;
            return true;
        } else {
            return super.performClick();
        }
    }

    /**
     * 判断会否点击到可点击段落
     */
    public boolean isLinkTouched(MotionEvent me) {
        switch (me.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int x = (int) me.getX();
                int y = (int) me.getY();
                // Maps the touch into layout coordinates; e.g. a touch at x=50 with 10 px of total
                // left padding and scrollX 0 becomes x=40 in the text layout.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width span query at that offset finds any ClickableSpan covering the
                // character under the touch.
                return ((getText() instanceof Spannable) && ((Spannable) getText()).getSpans(off, off, ClickableSpan.class).length != 0);
            }
        }
        return false;
    }

    static class SlowScroller extends Scroller {

        public SlowScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the start point and the deltas and scrolls from 0 by 0 over the given
            // duration, so scrolls run through this scroller do not move the text.
            super.startScroll(0, 0, 0, 0, duration);
        }
    }

}
