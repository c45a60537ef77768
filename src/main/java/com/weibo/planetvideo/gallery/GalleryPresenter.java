/*
 * Presenter for the gallery screen that joins the pager view, the pager adapter and the picture
 * saver. initFragment reads the arguments and fills the adapter. Each photo page reports its
 * loaded image through saveCallback, which caches the image by index and makes it the saver's
 * media when it belongs to the visible page; pageListener does the same from the cache on swipes.
 * onRelease checks storage permission, then saves the current media and shows a toast with the
 * result.
 */
package com.weibo.planetvideo.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.callback.Callback;
import com.weibo.planetvideo.framework.common.callback.EmptyCallback;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.gallery.contract.GalleryContract;
import com.weibo.planetvideo.gallery.model.GalleryImage;
import com.weibo.planetvideo.gallery.model.GalleryPage;

public class GalleryPresenter implements GalleryContract.FragmentDelegate {
    /**
     * Static, so the request count is shared by every presenter in the process and is not reset
     * when the gallery closes.
     */
    private static int permissionRequestCount = 0;
    private GalleryPagerAdapter pagerAdapter;
    private StatisticsContext host;
    private GalleryContract.PagerView view;
    private GalleryContract.MediaModel saver;

    public GalleryPresenter(StatisticsContext host, GalleryContract.PagerView view){
        this.host = host;
        this.view = view;
        saver = new GalleryPicSaver(host);

    }

    @Override
    public void initFragment(Bundle args, Fragment fragment) {
        GalleryPage params = parseParams(args);
        // Only a null argument Bundle yields null here; the view then resets, which in GalleryView
        // goes back.
        if (params == null) {
            view.reset();
            return;
        }

        saver.setPage(params);

        // The saver gets the page even when the fragment is detached; adapter setup needs the
        // child FragmentManager, so it stops here.
        if (!fragment.isAdded()) return;
        pagerAdapter = new GalleryPagerAdapter(host, fragment.getChildFragmentManager());
        // The listener is set before setItems and notifyDataSetChanged, so each PhotoFragment
        // created afterwards receives the control callbacks.
        pagerAdapter.setListener(controlCallbacks);
        view.setAdapter(pagerAdapter);
        view.addPageChangeListener(pageListener);
        pagerAdapter.setItems(params.items);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRelease() {
        // When permission is missing, nothing is saved now; a later tap, after permission is
        // granted, performs the save.
        if (checkStoragePermission()) {
            saveToGallery(saver.getMedia());
        }
    }

    // 前两次直接申请存储权限，之后弹窗引导到应用设置页
    private boolean checkStoragePermission() {
        String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (null == host || null == host.getSourceContext())
            return false;
        Context context = host.getSourceContext();
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The first two denials trigger a system request, and the counter rises even when the
            // context is not an Activity and no request is made. From the third denial on, a
            // dialog offers to open this app's settings page.
            if (permissionRequestCount < 2) {
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions(((Activity) context), permissions, 10086);
                }
                permissionRequestCount++;
            }
            else {
                DialogUtils.createButtonDialog(context, new DialogUtils.OnButtonClickListener() {
                    @Override
                    public void onLeftClick() {

                    }
                    @Override
                    public void onRightClick() {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                }).setContent("“星球视频”想读取存储权限")
                        .setLeftButtonText("不允许")
                        .setRightButtonText("好")
                        .setCancelable(true).show();
            }
            return false;
        }
        return true;
    }

    private void saveToGallery(GalleryImage pic) {
        this.saver.saveMedia(pic, new EmptyCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                super.onSuccess(data);
                ToastUtils.showShortRes(R.string.save_pic_success);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                ToastUtils.showShortRes(R.string.save_pic_failed);
            }
        });

    }


    private GalleryPage parseParams(Bundle params) {
        GalleryPage parse = null;
        if (null != params) {
            parse = new GalleryPage();
            // Example: show_index 3 with no recover_key_position gives count 3; adding
            // recover_key_position 5 gives 5, because the second read uses the first value as its
            // default. items stays null when its key is absent, and setItems treats that as an
            // empty list.
            parse.count = params.getInt("show_index");
            parse.items = params.getParcelableArrayList("gallery_items");
            parse.count = params.getInt("recover_key_position", parse.count);

        }
        return parse;
    }

    /**
     * Shared by every page: pages fetch saveCallback through it, setLoading(true) hides the
     * download button, and refresh leaves the gallery.
     */
    private GalleryContract.GalleryView controlCallbacks = new GalleryContract.GalleryView() {

        @Override
        public Callback<GalleryImage> getCallback() {
            return saveCallback;
        }

        @Override
        public void setLoading(boolean loading) {
            view.setSwipeEnabled(!loading);
        }

        @Override
        public void refresh() {
            view.reset();
        }
    };


    private EmptyCallback<GalleryImage> saveCallback = new EmptyCallback<GalleryImage>() {
        @Override
        public void onSuccess(GalleryImage data) {
            super.onSuccess(data);
            // A null image hides the download button, since there is nothing to save.
            if (data == null) {
                view.setSwipeEnabled(false);
                return;
            }
            view.setSwipeEnabled(true);
            // Example: with the pager on page 2, an image from page 3 is cached under index 3, but
            // the saver's media does not change until the user swipes to page 3.
            loadedImages.put(data.index, data);
            // 只记录当前页的图片
            if (data.index != getCurrentIndex()) return;

            saver.setMedia(data);

        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
        }
    };


    private int getCurrentIndex() {
        return view.getCurrentPage();
    }

    /**
     * Loaded images keyed by page index; declared after saveCallback, but read only when callbacks
     * run after construction.
     */
    private final SparseArray<GalleryImage> loadedImages = new SparseArray<>();

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // A page whose image has not loaded yet leaves the saver's media as it was until
            // saveCallback reports that page.
            GalleryImage pic = loadedImages.get(position);
            if (pic != null) {
                saver.setMedia(pic);
            }
        }
    };

}
