/*
 * Recommend tab page whose page id follows the home recommend mode setting: 1 selects
 * single-column cells and any other value selects double-column cells. On each resume it
 * recomputes the page id and compares the setting with the last mode it saw. When the mode has
 * changed, it resets the container id, shows loading, clears the cards and has the presenter
 * refresh. loadFirstPage is overridden to do nothing.
 */
package com.weibo.planetvideo.feed.page;

import android.content.Context;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.SettingsPrefs;
import com.weibo.planetvideo.interaction.event.DetectVideoEvent;

public class RecommendFeedPage extends HomeTabPage {
    /**
     * Starts at -1, so the first onResume counts any stored mode other than -1 as a change and
     * runs that reload.
     */
    private int columnMode = -1;
    private BaseFragment pageHost;

    public RecommendFeedPage(BaseFragment host) {
        super(host);
        pageHost = host;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        refreshCardList();
        loadSingleColumnStream();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCardList();
        boolean result = clearCards();
        if (result) {
            listView.setLoading();
            adapterManager.getEditor().clear();
            presenter.refresh();
        }
    }

    /**
     * Returns true only when the mode differs from the last one seen, and records the new mode as
     * it does so.
     */
    private boolean clearCards() {
        int mode = SettingsPrefs.getDefaultHomeRecomMode();
        if (columnMode == mode) {
            return false;
        }
        columnMode = mode;
        if (columnMode == 1) {
            loadSingleColumnStream();
        } else {
            loadDoubleColumnStream();
        }
        return true;
    }

    private void refreshCardList() {
        if (SettingsPrefs.getDefaultHomeRecomMode() == 1) {
            setPageId("recom_single_cell");
        } else {
            setPageId("recom_double_cell");
        }
          // Rebinds the presenter's host to this page, but only once a presenter exists.
          if (presenter != null) {
            presenter.setHost(this);
        }
    }

    private void loadSingleColumnStream() {
        presenter.setContainerId("video/home_recommend_card_stream");
    }

    private void loadDoubleColumnStream() {
        presenter.setContainerId("video/home_recommend_card_stream");
    }

    @Override
    protected void loadFirstPage() {
        // Intentionally empty.
    }

    @Override
    @Subscribe
    public void detectCardlistVideo(DetectVideoEvent ev) {
        super.detectCardlistVideo(ev);
    }
}
