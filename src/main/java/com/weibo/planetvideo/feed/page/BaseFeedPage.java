/*
 * A card-list page that can be refreshed, with animation turned off, an empty UI code and back
 * presses left unhandled; its other overrides only pass the call on to CardListPage.
 */
package com.weibo.planetvideo.feed.page;

import android.content.Context;

import com.weibo.planetvideo.base.Refreshable;
import com.weibo.planetvideo.framework.base.BaseFragment;

public class BaseFeedPage extends CardListPage implements Refreshable {

    public BaseFeedPage(BaseFragment host) {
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

    /**
     * Runs r right away on the calling thread before returning.
     */
    @Override
    protected void doInitHeavyRendering(Runnable r) {
        r.run();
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
    public void onDestroyView() {
        super.onDestroyView();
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
