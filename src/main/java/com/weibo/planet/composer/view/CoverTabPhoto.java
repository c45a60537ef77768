/*
 * Photo picker pane showing images in a four-column grid through an ImageAdapter. updateFilter
 * passes a filter to the adapter. If the adapter then has no items, the pane shows a loading view
 * and starts a background image query on the HIGH_IO executor. When the query finishes, the
 * callback either fills the adapter and shows the grid or shows the empty text. Item clicks and
 * selection clearing are passed straight to the adapter.
 */
package com.weibo.planet.composer.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weibo.planet.composer.adapter.ImageAdapter;
import com.weibo.planet.composer.model.ImageInfo;
import com.weibo.planet.feed.view.LoadingView;
import com.weibo.planet.framework.common.exttask.AsyncExecutor;
import com.weibo.planet.framework.common.exttask.AsyncUtils;
import com.weibo.planet.framework.common.exttask.ExtendedAsyncTask;
import com.weibo.planet.framework.utils.ActivityUtils;
import com.weibo.planet.utils.ImageQueryUtils;
import com.weibo.planetvideo.R;

import java.util.List;

public class CoverTabPhoto extends FrameLayout {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private LoadingView loadingView;

    private ImageAdapter adapter;

    public CoverTabPhoto(Context context) {
        this(context, null);
    }

    public CoverTabPhoto(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverTabPhoto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(getContext(), R.layout.composer_cover_photo_tab_view, this);
        recyclerView = findViewById(R.id.rv_photo_list);
        emptyText = findViewById(R.id.tv_no_photos);
        loadingView = findViewById(R.id.view_loading);

        // Four columns; the decoration adds 1 dp of space to the right and bottom of every cell.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.addItemDecoration(new SpaceItemDecoration(ActivityUtils.dpToPx(1.0F)));

        adapter = new ImageAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The filter is applied before the emptiness check. For example, the first call on an empty
     * adapter shows the loading view and queries images, while a later call that finds items
     * switches straight to the grid without querying again.
     */
    public void updateFilter(String filter) {
        adapter.setFilter(filter);
        if (adapter.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadPhotos();
        } else {
            loadingView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the grid itself, so callers that need the scrolling child get the RecyclerView
     * rather than this wrapper.
     */
    public View getScrollableView() {
        return recyclerView;
    }

    private void loadPhotos() {
        // onLoadStart is left empty because updateFilter has already shown the loading view before
        // the task is started.
        AsyncExecutor.getInstance().execute(new LoadPhotosTask(getContext(), new PhotoLoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinish(List<ImageInfo> images) {
                // A null list and an empty list are handled the same way. In that case the adapter
                // is not given images, so it stays empty and the next updateFilter call triggers
                // another query.
                boolean hasPhotos = images != null && images.size() > 0;
                if (hasPhotos) {
                    adapter.setImages(images);
                    loadingView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }), AsyncUtils.Business.HIGH_IO);
    }

    public void setOnItemClickListener(ImageAdapter.OnItemClickListener listener) {
        if (null != adapter) {
            adapter.setOnItemClickListener(listener);
        }
    }

    public void clearSelection() {
        if (null != adapter) {
            adapter.clearSelection();
        }
    }

    public interface PhotoLoadCallback {
        void onLoadStart();
        void onLoadFinish(List<ImageInfo> images);
    }

    /**
     * The images travel from doInBackground to onPostExecute through the images field rather than
     * through the task's result type.
     */
    private static class LoadPhotosTask extends ExtendedAsyncTask<Void, Void, Boolean> {

        private List<ImageInfo> images;

        private Context context;
        private PhotoLoadCallback callback;

        public LoadPhotosTask(Context context, PhotoLoadCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != callback) {
                callback.onLoadStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The application context is used for the query. The returned Boolean is not what
            // onPostExecute passes on; the callback receives the images field instead.
            images = ImageQueryUtils.queryImages(context.getApplicationContext());
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (null != callback) {
                callback.onLoadFinish(images);
            }
        }
    }

    /**
     * Adds space only on the right and bottom of each cell, which separates neighbours by one gap
     * without adding space before the first row or column.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacePx;

        public SpaceItemDecoration(int spacePx) {
            this.spacePx = spacePx;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = spacePx;
            outRect.right = spacePx;
        }
    }
}
