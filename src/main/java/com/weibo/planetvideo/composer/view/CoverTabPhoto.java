/*
 * Photo tab of the cover picker that shows device images in a four-column grid and loads them in
 * the background when they are first needed. setPhotoDirectory drives the state. When the adapter
 * reports no images, it shows a loading view and starts a PhotoLoadTask, whose result switches to
 * the grid or to an empty-state text. Item clicks and selection resets are passed through to the
 * PhotoAdapter, and getScrollableView exposes the list to an outer scroll container.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.adapter.PhotoAdapter;
import com.weibo.planetvideo.composer.model.ImageInfo;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.view.LoadingView;
import com.weibo.planetvideo.utils.MediaQueryUtils;

import java.util.List;

public class CoverTabPhoto extends FrameLayout {

    private RecyclerView photoList;
    private PhotoAdapter adapter;
    private LoadingView loadingView;
    private TextView emptyText;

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
        photoList = findViewById(R.id.rv_photo_list);
        emptyText = findViewById(R.id.tv_no_photos);
        loadingView = findViewById(R.id.view_loading);

        // Four columns per row; the decoration adds 1dp of space to each cell's right and bottom
        // edges.
        photoList.setLayoutManager(new GridLayoutManager(context, 4));
        photoList.addItemDecoration(new SpacingDecoration(KeyboardUtils.dpToPx(1.0f)));
        adapter = new PhotoAdapter(context);
        photoList.setAdapter(adapter);
    }


    /**
     * Each branch leaves exactly one of loading view, empty text and list visible. When the
     * adapter already holds images no query runs; otherwise each call starts a new query,
     * including after an earlier query came back empty.
     */
    public void setPhotoDirectory(String dir) {
        adapter.setSelectedPath(dir);
        if (adapter.isEmpty()) {
            loadingView.setVisibility(VISIBLE);
            emptyText.setVisibility(GONE);
            photoList.setVisibility(GONE);
            loadPhotos();
        } else {
            loadingView.setVisibility(GONE);
            emptyText.setVisibility(GONE);
            photoList.setVisibility(VISIBLE);
        }
    }

    public View getScrollableView() {
        return photoList;
    }

    private void loadPhotos() {
        ExtendedAsyncTask task = new PhotoLoadTask(getContext(), new PhotoLoadListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadFinished(List<ImageInfo> images) {
                // A null result and an empty list both lead to the empty-state text, and setImages
                // is not called, so the adapter keeps what it held before.
                if (images != null && images.size() > 0) {
                    adapter.setImages(images);
                    loadingView.setVisibility(GONE);
                    emptyText.setVisibility(GONE);
                    photoList.setVisibility(VISIBLE);
                } else {
                    loadingView.setVisibility(GONE);
                    emptyText.setVisibility(VISIBLE);
                    photoList.setVisibility(GONE);
                }
            }
        });
        // Submitted to the shared runner with the HIGH_IO business type; the result comes back
        // through the listener above.
        AsyncTaskRunner.getInstance().execute(task, AsyncUtils.Business.HIGH_IO);
    }

    public void setOnItemClickListener(PhotoAdapter.OnItemClickListener listener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    /**
     * The query result travels in the images field rather than in the Boolean: queryPhotos stores
     * the list and returns false, and deliverResult hands that field to the listener, so the
     * Boolean value never reaches PhotoLoadListener.
     */
    private static class PhotoLoadTask extends ExtendedAsyncTask<Void, Void, Boolean> {
        private Context context;
        private List<ImageInfo> images;
        private PhotoLoadListener listener;

        public PhotoLoadTask(Context context, PhotoLoadListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return queryPhotos(voids);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onLoadStart();
            }
        }

        protected Boolean queryPhotos(Void... voids) {
            // Queries with the application context rather than the view's own context.
            images = MediaQueryUtils.getImageList(context.getApplicationContext());
            return false;
        }

        /**
         * Calls the superclass onPostExecute before notifying, so the base class's post-execute
         * step runs ahead of the listener.
         */
        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onLoadFinished(images);
            }
        }
    }

    public interface PhotoLoadListener {
        void onLoadStart();

        void onLoadFinished(List<ImageInfo> images);
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Left and top stay at zero, so each cell gets space only on its right and bottom,
            // including cells at the edges of the grid.
            outRect.right = outRect.bottom = spacing;
        }
    }
}
