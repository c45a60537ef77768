/*
 * A feed page variant that, on top of BaseFeedPage, turns off automatic status bar layout and
 * declares that it has no title bar. Its remaining overrides keep the same behaviour as
 * BaseFeedPage: animation stays off, the UI code stays empty, heavy rendering runs at once and
 * back presses are left unhandled.
 */
package com.weibo.planetvideo.feed.page;

import android.content.Context;

import com.weibo.planetvideo.framework.base.BaseFragment;

public class NoAnimationFeedPage extends BaseFeedPage {

    public NoAnimationFeedPage(BaseFragment host) {
        super(host);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void doInitHeavyRendering(Runnable r) {
        r.run();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }

    @Override
    protected boolean enableAnimation() {
        return false;
    }

    @Override
    protected boolean hasNoTitleBar() {
        return true;
    }

    @Override
    public String getUICode() {
        return "";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
