/*
 * A controller that never has a view: it creates no view or layout params, and every show and hide
 * call does nothing, so it can be registered only to receive player and state callbacks.
 */
package com.sina.weibo.player.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BlankController extends VideoController {

    @Override
    public final View createView(Context context) {
        return null;
    }

    @Override
    public final FrameLayout.LayoutParams createLayoutParams() {
        return null;
    }

    @Deprecated
    @Override
    public final void showDelayed(long delayMillis) {

    }

    @Deprecated
    @Override
    public final void showView() {

    }

    @Deprecated
    @Override
    public final void hideView() {

    }

    @Deprecated
    @Override
    public final void hideAnimated() {

    }

    /**
     * Always false, so addViewForController never picks this controller as the anchor when it
     * places a later controller's view.
     */
    @Deprecated
    @Override
    public final boolean isViewAttached() {
        return false;
    }

    @Override
    public String toString() {
        return "BlankController";
    }
}
