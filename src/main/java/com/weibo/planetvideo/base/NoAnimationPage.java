/*
 * Page base without switch animations that leaves back presses unhandled and requires subclasses
 * to implement Refreshable.
 */
package com.weibo.planetvideo.base;

import com.weibo.planetvideo.framework.base.BaseFragment;

/**
 * 这是一个不需要页面切换动画的基类，可以继承
 */

public abstract class NoAnimationPage extends AbsPage implements Refreshable {

    public NoAnimationPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean enableAnimation() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // False means the page did not consume the back press, so no page is popped here.
        return false;
    }
}
