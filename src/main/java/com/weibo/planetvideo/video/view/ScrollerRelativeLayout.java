/*
 * Relative layout that lets a ScrollAnimManager see every touch first. When the manager reports
 * that it handled an event, the children receive a cancel instead and the event is consumed.
 * setShoudIntercept turns this on or off and switches clickability to match.
 */
package com.weibo.planetvideo.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ScrollerRelativeLayout extends RelativeLayout {

    private ScrollAnimManager mScrollHelper;
    private boolean mScrollEnabled;

    public ScrollerRelativeLayout(Context context) {
        this(context, null);
    }

    public ScrollerRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
        initScroller();
    }

    private void initScroller() {
        mScrollHelper = new ScrollAnimManager(getContext());
        // Clickable so the layout receives the whole gesture stream even when no child consumes
        // the down event.
        setClickable(true);
        mScrollEnabled = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mScrollEnabled && mScrollHelper.handleTouchEvent(ev)) {
            // A copy set to ACTION_CANCEL tells the children to drop the gesture the helper has
            // taken; the copy is recycled after dispatch.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setShoudIntercept(boolean intercept) {
        mScrollEnabled = intercept;
        setClickable(mScrollEnabled);
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    public ScrollAnimManager getScrollHelper() {
        return mScrollHelper;
    }
}
