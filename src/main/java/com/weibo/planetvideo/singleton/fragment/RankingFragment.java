/*
 * Hosts a RankPage with the channel argument fixed to ranking, and lets that page decide whether a
 * switch to another fragment is allowed.
 */
package com.weibo.planetvideo.singleton.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.singleton.page.RankPage;

public class RankingFragment extends BasePageFragment {

    /**
     * Kept so canSwitchTo can delegate to the page that createPage built.
     */
    private RankPage rankPage;

    public static Fragment newInstance(Bundle args) {
        RankingFragment fragment = new RankingFragment();
        if (args == null) {
            args = new Bundle();
        }
        // A non-null caller bundle is changed in place and any channel it held is replaced;
        // ResultListPresenter routes ranking to its ranking loader.
        args.putString("channel", "ranking");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        rankPage = new RankPage(this);
        return rankPage;
    }

    @Override
    public boolean canSwitchTo(BasePageFragment to) {
        // Relies on createPage having run first; until then rankPage is null.
        return rankPage.isCurrentPage(to);
    }
}
