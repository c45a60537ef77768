/*
 * Tab text view that keeps its text and right-hand arrow centred as one group by recomputing equal
 * left and right padding on every layout, from the text width, the stored drawable padding and the
 * arrow's intrinsic width.
 */
package com.weibo.planetvideo.card.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.weibo.planetvideo.framework.utils.DimenUtils;

public class DropDownTabView extends TextView {

    private Rect textBounds;
    private int arrowWidth;
    private int drawablePadding;

    public DropDownTabView(Context context) {
        super(context);
    }

    public DropDownTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (textBounds == null) {
            textBounds = new Rect();
        }
        Paint paint = getPaint();
        String txt = getText().toString();
        paint.getTextBounds(txt, 0, txt.length(), textBounds);
        int txtWid = textBounds.width();
        int drawPad = drawablePadding;
        int self = getWidth();
        // Free horizontal space left after the text, gap and arrow; each side gets half of it
        // minus 1 dp. E.g. width 200, text 80, gap 12 and arrow 24 leave 84, so each side gets 42
        // minus 1 dp; top and bottom padding become 0.
        int drawableHalfWid = self - txtWid - drawPad - arrowWidth;
        int fix = drawableHalfWid / 2 - DimenUtils.dpToPx(1);
        setPadding(fix, 0, fix, 0);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // A null right drawable clears the arrow width.
        arrowWidth = right != null ? right.getIntrinsicWidth() : 0;
        // Requests a new layout so onLayout recomputes the centring with the new arrow width.
        requestLayout();
    }

    /**
     * Stores the gap used in onLayout's centring sum.
     */
    public void setDrawablePadding(int padding) {
        drawablePadding = padding;
    }
}
