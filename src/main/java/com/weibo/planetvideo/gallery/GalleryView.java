/*
 * Gallery page built on AbsPage that inflates the gallery layout, finds the pager and the download
 * button, and creates a GalleryPresenter with itself as both host and view. The presenter drives
 * the pager through setAdapter, addPageChangeListener and getCurrentPage. It toggles the download
 * button with setSwipeEnabled and closes the page through reset. A tap on the download button asks
 * the presenter to save the current image.
 */
package com.weibo.planetvideo.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.gallery.contract.GalleryContract;

public class GalleryView extends AbsPage implements GalleryContract.PagerView {

    private ViewPager pager;
    private ImageView downloadButton;
    GalleryContract.FragmentDelegate presenter;

    public GalleryView(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // The views must exist before the presenter runs, because initFragment sets the adapter
        // and the page listener on the pager immediately.
        initViews();
        presenter = new GalleryPresenter(this, this);
        presenter.initFragment(arguments, getFragment());
    }

    private void initViews() {
        ViewGroup root = getRoot();
        pager = root.findViewById(R.id.pager_gallery);
        downloadButton = root.findViewById(R.id.iv_download);

        downloadButton.setOnClickListener(v -> onDownloadClicked(v));
    }

    private void onDownloadClicked(View v) {
        presenter.onRelease();
    }

    @Override
    public StatisticsActivity getActivity() {
        return super.getActivity();
    }

    @Override
    protected int getContentView() {
        return R.layout.gallery_fragment;
    }

    @Override
    public void setAdapter(GalleryPagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    @Override
    protected boolean shouldBeDarkStatusBar() {
        return false;
    }

    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }

    @Override
    public void reset() {
        // Going back is how both missing arguments and a page's refresh request end the gallery.
        onBackPressed();
    }

    @Override
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // Only the download button's visibility changes here; the pager itself is untouched.
        downloadButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the activity's status bar style on each resume when the host is a
        // BaseLayoutActivity.
        if (getActivity() instanceof BaseLayoutActivity)
            ((BaseLayoutActivity) getActivity()).resetStatusBarStyle();
    }
}
