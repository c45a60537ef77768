/*
 * Text view that hands a touch to its movement method only when it lands on a ClickableSpan, so
 * taps elsewhere reach normal click handling or fall through to the parent. Span hit-testing maps
 * the touch point into the text layout to find the character under the finger.
 */
package com.weibo.planet.feed.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weibo.planet.cardlist.view.span.ClickableMovementMethod;

public class CustomTextView extends AppCompatTextView {
    private boolean spanTouchEnabled = true;

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    @Override
    protected void onAttachedToWindow() {
        init();
        super.onAttachedToWindow();
    }

    /**
     * Touches on a span go straight to the movement method and skip the view's own click handling;
     * other touches with a ClickableMovementMethod first call its removeSelection. Without click
     * listeners it returns false, leaving the event unconsumed for the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MovementMethod method = getMovementMethod();
        CharSequence text = getText();
        if (method != null && text instanceof Spannable && isTouchOnSpan(event)) {
            return method.onTouchEvent(this, (Spannable) text, event);
        } else if (method != null && method instanceof ClickableMovementMethod && text instanceof Spannable) {
            ((ClickableMovementMethod) method).removeSelection((Spannable) text);
        }
        if (hasOnClickListeners()) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void disableSpanTouch() {
        spanTouchEnabled = false;
    }

    /**
     * Only DOWN, MOVE and UP are hit-tested; every other action returns false.
     */
    public boolean isTouchOnSpan(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Shifts view coordinates into text space, e.g. x=50 with 10 px total left padding and
            // no scroll becomes 40, then maps that to a line and a character offset.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            if (getText() instanceof Spannable) {
                ClickableSpan[] link = ((Spannable) getText()).getSpans(off, off, ClickableSpan.class);
                return link.length != 0;
            }
        }
        return false;
    }

}
