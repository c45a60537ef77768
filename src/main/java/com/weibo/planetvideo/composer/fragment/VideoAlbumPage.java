/*
 * Lists the device's long videos in a four-column grid and lets the user narrow them to one album
 * (bucket) from a drop-down panel. On each resume the page checks read-storage permission. While
 * the bucket adapter is still empty, it starts a bucket load and a video load on AsyncTaskRunner.
 * Both loads report through LoadCallback, which shows and hides one shared progress dialog. After
 * the bucket list arrives, BucketCountTask recounts each bucket's videos and replaces the adapter
 * data. Picking a bucket stores its id and reloads the grid, and results for an id that is no
 * longer selected are dropped.
 */
package com.weibo.planetvideo.composer.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.weibo.utils.AppLog;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.composer.adapter.BucketAdapter;
import com.weibo.planetvideo.composer.adapter2.ComposerVideoAdapter;
import com.weibo.planetvideo.composer.model.BucketInfo;
import com.weibo.planetvideo.composer.model.ComposerVideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.utils.MediaQueryUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoAlbumPage extends AbsPage {
    // After two requests the user is sent to the app settings instead
    private static int sPermissionRequestCount = 0;

    private TextView headerCancel;
    private LinearLayout bucketContainer;
    private ListView bucketList;
    private TextView titleView;
    private ImageView navigationIcon;
    private ViewGroup titleWrapper;
    private RecyclerView recyclerView;
    private LinearLayout durationAlert;
    private ImageView durationAlertIcon;
    private GridLayoutManager gridLayoutManager;
    private DefaultAdapterManager refreshAdapter;
    private BucketAdapter bucketAdapter;
    /**
     * Created on first use by showLoading and shared by the bucket and video loads, so whichever
     * load finishes first dismisses it for both.
     */
    private Dialog loadingDialog;
    // 0 stands for all videos
    private int selectedBucketId = 0;
    /**
     * True while the bucket panel is animating; toggleBucketList ignores taps until onAnimationEnd
     * clears it, so open and close animations never overlap.
     */
    private boolean animating;

    public VideoAlbumPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Both adapters must exist before initViews, which attaches refreshAdapter's RecyclerView
        // adapter and bucketAdapter to their views.
        refreshAdapter = new DefaultAdapterManager(this);
        refreshAdapter.addDelegate(new ComposerVideoAdapter());
        bucketAdapter = new BucketAdapter(getSourceContext());
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so returning from the system settings screen checks the
        // permission again.
        checkStoragePermission();
        // An empty bucket adapter marks the page as not yet loaded. Once buckets are filled, later
        // resumes keep the current grid. If filtering leaves no buckets, every resume loads again.
        if (bucketAdapter.getCount() == 0) {
            loadBuckets();
            loadVideos();
        }
        ((BaseLayoutActivity) getContext()).applyTransparentStatusBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseLayoutActivity) getContext()).resetStatusBarStyle();
    }

    private void checkStoragePermission() {
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ActivityCompat.checkSelfPermission(getSourceContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The counter is static, so it counts requests across page instances in the process.
            // From the third denied check on, the explanation dialog is shown instead of the
            // system prompt.
            if (sPermissionRequestCount < 2) {
                ActivityCompat.requestPermissions(getActivity(), permission, 10086);
                sPermissionRequestCount++;
            } else {
                final String appName = BaseApp.getApp().getString(R.string.app_name);

                // The left button leaves the page; the right button opens this app's detail screen
                // in system settings, where the permission can be granted by hand.
                DialogUtils.createButtonDialog(getSourceContext(), new DialogUtils.OnButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onRightClick() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", BaseApp.getApp().getPackageName(), null));
                        getSourceContext().startActivity(intent);
                    }
                })
                        .setTitle("“" + appName + "”想访问您的相册")
                        .setCustomView(createPermissionDialogView())
                        .setLeftButtonText("不允许")
                        .setRightButtonText("好")
                        .setCancelable(true)
                        .show()
                        .show();

            }
        }
    }

    private View createPermissionDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getSourceContext());
        return inflater.inflate(R.layout.composer_video_dialog_permission, null);
    }

    private void initViews() {
        headerCancel = (TextView) findViewById(R.id.video_album_header_cancel);
        titleView = (TextView) findViewById(R.id.video_album_header_title);
        navigationIcon = (ImageView) findViewById(R.id.video_album_navigation_icon);
        recyclerView = (RecyclerView) findViewById(R.id.video_album_list);
        bucketContainer = (LinearLayout) findViewById(R.id.video_album_bucket_container);
        bucketList = (ListView) findViewById(R.id.video_album_bucket_list);
        titleWrapper = (ViewGroup) findViewById(R.id.video_album_header_title_wrapper);
        durationAlert = (LinearLayout) findViewById(R.id.ll_alert_video_duration);
        durationAlertIcon = (ImageView) findViewById(R.id.iv_alert_video_duration);
        // The grid has four columns.
        gridLayoutManager = new GridLayoutManager(getSourceContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Adds a 1 dp gap to the right of and below each cell.
        recyclerView.addItemDecoration(new GridSpacingDecoration(KeyboardUtils.dpToPx(1.0F)));
        recyclerView.setAdapter(refreshAdapter.getAdapter());
        headerCancel.setOnClickListener(this::onCancelClicked);
        titleWrapper.setOnClickListener(this::onTitleClicked);
        bucketContainer.setOnClickListener(this::onBucketContainerClicked);
        bucketList.setAdapter(bucketAdapter);
        bucketList.setOnItemClickListener(this::onBucketSelected);
        durationAlertIcon.setOnClickListener(this::onDurationAlertClosed);
    }

    private void onCancelClicked(View v) {
        onBackPressed();
    }

    private void onTitleClicked(View v) {
        toggleBucketList();
    }

    private void onBucketContainerClicked(View v) {
        toggleBucketList();
    }

    /**
     * The panel closes first, then the title, the highlighted row and the grid follow the tapped
     * bucket.
     */
    private void onBucketSelected(AdapterView<?> parent, View view, int position, long id) {
        toggleBucketList();

        titleView.setText(((BucketInfo) bucketAdapter.getItem(position)).getName());

        bucketAdapter.setSelectedIndex(position);
        bucketAdapter.notifyDataSetChanged();

        // The row id that BucketAdapter supplies is used as the bucket id for VideoListTask, and 0
        // loads every video. The cast keeps only the low 32 bits of the long id.
        selectedBucketId = (int) id;
        loadVideos();
    }

    private void onDurationAlertClosed(View v) {
        durationAlert.setVisibility(View.GONE);
    }

    private void loadBuckets() {
        // onLoadStart runs from the task's onPreExecute and onLoadFinished runs from its
        // onPostExecute, so the dialog and the adapter are only touched from those hooks.
        BucketListTask bucketListTask = new BucketListTask(getSourceContext(), new LoadCallback<BucketInfo>() {
            private long startTime;

            @Override
            public void onLoadStart() {
                startTime = System.currentTimeMillis();
                showLoading();
            }

            @Override
            public void onLoadFinished(List<BucketInfo> bucketInfoList) {
                AppLog.log("VideoAlbumPage", (System.currentTimeMillis() - startTime) + " ms ==================> 加载相册");

                bucketAdapter.setBuckets(bucketInfoList);
                hideLoading();
                // Counting runs as a separate task after the names are shown, so the list appears
                // first and its counts are refreshed when BucketCountTask calls setBuckets.
                AsyncTaskRunner.getInstance().execute(new BucketCountTask(VideoAlbumPage.this, bucketInfoList));
            }
        });
        AsyncTaskRunner.getInstance().execute(bucketListTask, AsyncUtils.Business.HIGH_IO);
    }

    private void loadVideos() {
        // The id is captured when the request is made, so a finished load can tell whether the
        // user has picked another bucket in the meantime.
        final int requestedBucketId = selectedBucketId;
        VideoListTask videoListTask = new VideoListTask(getSourceContext(), requestedBucketId, new LoadCallback<ComposerVideoInfo>() {
            private long startTime;

            @Override
            public void onLoadStart() {
                startTime = System.currentTimeMillis();
                showLoading();
            }

            @Override
            public void onLoadFinished(List<ComposerVideoInfo> videoInfoList) {
                AppLog.log("VideoAlbumPage", (System.currentTimeMillis() - startTime) + " ms ==================> 加载视频");
                // A load for a bucket that is no longer selected is dropped; the newer load fills the grid.
                if (requestedBucketId != selectedBucketId) {
                    return;
                }
                // Replaces the whole grid rather than appending to it.
                refreshAdapter.getEditor().clear().addAll(videoInfoList).notifyDataSetChanged();
                // A dropped stale load leaves the dialog up; the newer load dismisses it.
                hideLoading();
            }
        });
        AsyncTaskRunner.getInstance().execute(videoListTask, AsyncUtils.Business.HIGH_IO);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(getSourceContext());
        }

        // Both loads call showLoading together on first resume; this check keeps the second call
        // from showing the same dialog again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void toggleBucketList() {
        if (animating) {
            return;
        }

        animating = true;

        // Opening: the container is made visible before the fade so the alpha animation can be
        // seen, and the cancel button is hidden while the panel is open.
        if (bucketContainer.getVisibility() != View.VISIBLE) {
            bucketContainer.setVisibility(View.VISIBLE);
            headerCancel.setVisibility(View.GONE);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(bucketContainer, "alpha", 0F, 1F);
            ObjectAnimator translation = ObjectAnimator.ofFloat(bucketList, "translationY", -bucketList.getHeight(), 0);
            // The icon turns 0→180 on open and 180→360 on close, so it keeps spinning the same way
            // and ends each close where it started visually.
            ObjectAnimator rotation = ObjectAnimator.ofFloat(navigationIcon, "rotation", 0F, 180F);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300).playTogether(alpha, translation, rotation);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            });
            animatorSet.start();
        } else {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(bucketContainer, "alpha", 1F, 0F);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(bucketList, "translationY", 0, -bucketList.getHeight());
            ObjectAnimator rotation = ObjectAnimator.ofFloat(navigationIcon, "rotation", 180F, 360F);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300).playTogether(alpha, translationY, rotation);
            animatorSet.start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The container is hidden and cancel restored only once the fade-out ends, so
                    // the closing animation stays visible.
                    bucketContainer.setVisibility(View.GONE);
                    headerCancel.setVisibility(View.VISIBLE);
                    animating = false;
                }
            });
        }
    }

    @Override
    protected int getCustomNavigationBarColor() {
        return getContext().getResources().getColor(R.color.c_222222);
    }

    @Override
    protected boolean shouldBeDarkStatusBar() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_video_album;
    }

    @Override
    public String getUICode() {
        return "30000475";
    }

    /**
     * Reads the bucket list off the main thread and hands the surviving buckets to the callback.
     */
    private static class BucketListTask extends ExtendedAsyncTask<Void, Void, Boolean> {
        private Context context;
        private LoadCallback<BucketInfo> callback;
        private List<BucketInfo> buckets;

        public BucketListTask(Context context, LoadCallback<BucketInfo> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                callback.onLoadStart();
            }
        }

        protected Boolean doInBackground(Void... params) {
            buckets = MediaQueryUtils.getBucketList(context, true);

            for (Iterator<BucketInfo> iterator = buckets.iterator(); iterator.hasNext(); ) {
                BucketInfo bucket = iterator.next();
                // Null buckets and buckets with a count of zero or less are removed from the list
                // before it reaches the adapter.
                if (bucket == null || bucket.getCount() <= 0) {
                    iterator.remove();
                }
            }

            // The result value is not read; the list travels to onPostExecute in the buckets
            // field.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (callback != null) {
                callback.onLoadFinished(buckets);
            }
        }
    }

    /**
     * Recounts the videos in each bucket. It holds the page only weakly, so a page that has been
     * collected is not kept alive or updated.
     */
    private static class BucketCountTask extends ExtendedAsyncTask<Void, Void, List<BucketInfo>> {
        Context context;
        List<BucketInfo> buckets;
        WeakReference<VideoAlbumPage> albumRef;
        private long startTime;

        public BucketCountTask(VideoAlbumPage page, List<BucketInfo> buckets) {
            albumRef = new WeakReference<>(page);
            this.buckets = buckets;
            this.context = page.getContext();
        }

        @Override
        protected List<BucketInfo> doInBackground(Void... params) {
            List<BucketInfo> result;
            startTime = System.currentTimeMillis();
            result = new ArrayList<>();

            for (BucketInfo bucketInfo : buckets) {
                // Id 0 is the all-videos bucket, and the flag tells countLongVideos to count
                // across every bucket.
                boolean all = bucketInfo.getId() == 0;
                // The counts are written into the same BucketInfo objects the adapter already
                // holds, and result lists those same objects.
                bucketInfo.setCount(MediaQueryUtils.countLongVideos(context, bucketInfo.getId(), all));
                result.add(bucketInfo);
            }
            AppLog.log("VideoAlbumPage", (System.currentTimeMillis() - startTime) + " ms ==================> 刷新列表");

            return result;
        }

        @Override
        protected void onPostExecute(List<BucketInfo> result) {
            super.onPostExecute(result);
            // A null or empty result leaves the adapter as it is.
            if (result != null && !result.isEmpty()) {
                VideoAlbumPage page = albumRef.get();
                if (page == null) {
                    return;
                }

                BucketAdapter adapter = page.bucketAdapter;
                if (adapter == null) {
                    return;
                }

                adapter.setBuckets(result);
            }

        }
    }

    /**
     * Loads the videos of one bucket, or of all buckets when bucketId is 0, and passes the long
     * ones to the callback.
     */
    private static class VideoListTask extends ExtendedAsyncTask<Void, Void, Boolean> {
        private Context context;
        private LoadCallback<ComposerVideoInfo> callback;
        private int bucketId;
        private List<ComposerVideoInfo> videos;

        public VideoListTask(Context context, int bucketId, LoadCallback<ComposerVideoInfo> callback) {
            this.context = context;
            this.callback = callback;
            this.bucketId = bucketId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                callback.onLoadStart();
            }
        }

        protected Boolean doInBackground(Void... params) {
            videos = (bucketId == 0) ?
                    MediaQueryUtils.getVideoList(context) : MediaQueryUtils.getVideosInBucket(context, bucketId);

            // Only videos longer than 60 seconds are kept
            for (Iterator<ComposerVideoInfo> iterator = videos.iterator(); iterator.hasNext(); ) {
                ComposerVideoInfo video = iterator.next();
                // Duration is in milliseconds and is truncated to whole seconds. For example,
                // 60999 ms becomes 60 and is removed, while 61000 ms becomes 61 and is kept.
                if (video == null || (video.getDuration() / 1000L) <= 60L) {
                    iterator.remove();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (callback != null) {
                callback.onLoadFinished(videos);
            }
        }
    }

    /**
     * Lets the background tasks report to the page: onLoadStart before the work starts, and
     * onLoadFinished with the resulting list afterwards.
     */
    public interface LoadCallback<T> {
        void onLoadStart();

        void onLoadFinished(List<T> data);
    }

    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the right and bottom offsets are set, so every cell, including the last column
            // and last row, gets the same gap on those two sides.
            outRect.right = outRect.bottom = spacing;
        }
    }
}
