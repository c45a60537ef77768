/*
 * Fragment host for the download screen: newInstance sets its arguments and createPage builds a
 * DownloadPage attached to it.
 */
package com.weibo.planetvideo.download.ui;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.PageMarker;

public class DownloadFragment extends BasePageFragment implements PageMarker {

    public static DownloadFragment newInstance(Bundle bundle) {
        DownloadFragment f = new DownloadFragment();
        // A null bundle is replaced with an empty one, so later argument lookups always have a
        // bundle to read.
        f.setArguments(bundle == null ? new Bundle() : bundle);
        return f;
    }

    @Override
    protected AbsPage createPage() {
        return new DownloadPage(this);
    }
}
