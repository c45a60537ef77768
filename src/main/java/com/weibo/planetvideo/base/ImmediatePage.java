/*
 * Page base that skips the enter and exit animations and the automatic status bar padding, and
 * runs heavy rendering at once.
 */
package com.weibo.planetvideo.base;

import com.weibo.planetvideo.framework.base.BaseFragment;

/**
 * 无需加载动画的页面
 */

public abstract class ImmediatePage extends AbsPage {

    public ImmediatePage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected void doInitHeavyRendering(Runnable runnable) {
        // Runs immediately, ignoring both the animation state and the exiting flag.
        runnable.run();
    }

    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }

    @Override
    protected boolean enableAnimation() {
        return false;
    }
}
