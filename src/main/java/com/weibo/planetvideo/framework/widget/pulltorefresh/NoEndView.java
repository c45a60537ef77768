/*
 * Load-more footer that shows nothing in the end state: it runs the parent's showError, which
 * hides the progress and error views, then hides the end text too.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

public class NoEndView extends LoadMoreView {
    public NoEndView(Context context) {
        super(context);
    }

    public NoEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showError() {
        super.showError();
        endView.setVisibility(GONE);
    }
}
