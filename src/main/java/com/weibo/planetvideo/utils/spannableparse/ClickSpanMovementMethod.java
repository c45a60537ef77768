/*
 * Routes touches in a TextView to the ClickableSpan objects in its text. For up, cancel, down and
 * move events the touch point is mapped to a character offset in the layout. A span hit at that
 * offset fires onClick on up, is selected on down, and gets a BackgroundColorSpan of color 0. A
 * miss lays that same span over every clickable span and clears the selection. One shared instance
 * comes from getInstance, and all other actions go to LinkMovementMethod.
 */
package com.weibo.planetvideo.utils.spannableparse;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickSpanMovementMethod extends LinkMovementMethod {

    private static ClickSpanMovementMethod instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickSpanMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        ClickableSpan[] link;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by dropping the padding and then
            // adding the scroll. A touch at x 120 with left padding 20 and no scroll gives layout
            // x 100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // 超出行宽时不命中任何链接
            if (x > layout.getLineWidth(line)) {
                off = -1;
            }


            // When several spans cover the offset, only the first one returned is handled.
            link = buffer.getSpans(off , off , ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                    Selection.removeSelection(buffer);
                }
                buffer.setSpan(new BackgroundColorSpan(0), buffer.getSpanStart(link[0]),buffer.getSpanEnd(link[0]),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // On a miss, each clickable span gets the background span and any selection made
                // by an earlier down is cleared, so moving off a link drops its selection.
                link = buffer.getSpans(0, buffer.length(), ClickableSpan.class);
                for (int i = 0; i < link.length; i++) {
                    buffer.setSpan(new BackgroundColorSpan(0), buffer.getSpanStart(link[i]), buffer.getSpanEnd(link[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                Selection.removeSelection(buffer);
            }

            // Misses on these four actions return false and never reach LinkMovementMethod.
            return false;
        }

        return super.onTouchEvent(widget, buffer, event);

    }

}
