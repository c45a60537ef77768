/*
 * A FrameLayout that shows a video as a horizontal strip of thumbnails, each covering a 3000 ms
 * slice, and turns the point under the strip's centre into a frame time. Thumbnails load on the
 * small-bitmap thread, which drains a queue of adapter positions shared with the UI thread and
 * posts each bitmap back to the adapter. When scrolling moves the centre into a new time step, the
 * time either goes to the listener as a seek or, in old mode, a full frame is extracted on the
 * big-bitmap thread and handed back through onFrameReady. setVideo supplies the segments that
 * later calls read. scrollToTime sets attached, which turns on scroll handling and loading.
 * release clears attached and quits both threads.
 */
package com.weibo.planet.composer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.camerakit.decoder.WBMediaMetaDataRetriever;
import com.weibo.planet.composer.adapter.CoverFrameAdapter;
import com.weibo.planet.composer.send.data.VideoAttachment;
import com.weibo.planet.framework.utils.BitmapUtils;
import com.weibo.planet.framework.utils.LogUtils;
import com.weibo.planet.framework.utils.ScreenUtils;
import com.weibo.planetvideo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 视频封面选取：横向滑动帧列表选取封面时间点，并抽取对应帧。
 */
public class CoverTabVideo extends FrameLayout {

    private SlowFlingRecyclerView recyclerView;
    private CoverFrameAdapter adapter;

    private SeekListener seekListener;

    private int itemHeight;
    private int screenHalfWidth;

    private Handler bigBitmapHandler;
    private Handler smallBitmapHandler;
    private HandlerThread bigBitmapThread;
    private HandlerThread smallBitmapThread;

    private WBMediaMetaDataRetriever metaDataRetriever;

    private VideoAttachment videoAttachment;

    /**
     * Last aligned centre time in microseconds, so that small scrolls inside one step do not
     * dispatch again.
     */
    private long lastFrameTime;
    /**
     * Volatile because deliverFrame reads it on the big-bitmap thread; it is compared with
     * lastFrameTime there to drop frames that are no longer current.
     */
    private volatile long pendingFrameTime;

    /**
     * Written on the UI thread and drained on the small-bitmap thread; a position stays queued
     * until its bitmap is loaded, so it cannot be requested twice meanwhile.
     */
    private ConcurrentLinkedQueue<Integer> pendingPositions;
    /**
     * Set by scrollToTime and cleared by release; it gates scroll handling and stops the loading
     * loop.
     */
    private boolean attached;

    private boolean oldMode;

    private boolean needInitialScroll;

    public CoverTabVideo(Context context) {
        this(context, null);
    }

    public CoverTabVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverTabVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastFrameTime = 0;
        pendingPositions = new ConcurrentLinkedQueue<>();
        attached = false;
        bigBitmapThread = new HandlerThread("requestBigBitmap");
        smallBitmapThread = new HandlerThread("requestSmallBitmap");
        initView(context);
    }

    private void initView(Context context) {
        needInitialScroll = true;
        screenHalfWidth = ScreenUtils.getScreenWidth(getContext());
        // Also used as the item width in offsetForTime and as the short side of each thumbnail.
        itemHeight = getResources().getDimensionPixelSize(R.dimen.composer_cover_select_video_item_height);
        View view = LayoutInflater.from(context).inflate(R.layout.composer_cover_video_tab_view, this, true);
        recyclerView = (SlowFlingRecyclerView) view.findViewById(R.id.rv_video_cover_frame);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CoverFrameAdapter(itemHeight);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolls before scrollToTime or after release are ignored.
                if (!attached) {
                    return;
                }
                updateCenterTime();
                if (CoverTabVideo.this.recyclerView.getChildAt(0) == null) {
                    return;
                }
                int firstPosition = ((RecyclerView.LayoutParams) CoverTabVideo.this.recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                int lastPosition = ((RecyclerView.LayoutParams) CoverTabVideo.this.recyclerView.getChildAt(CoverTabVideo.this.recyclerView.getChildCount() - 1).getLayoutParams()).getViewAdapterPosition();
                // When only one edge of the visible range is loaded, eleven positions around the
                // other edge are queued; for example, with last visible position 20 unloaded, 15
                // to 25 are requested, clamped to the list.
                if (isPositionCached(firstPosition) && !isPositionCached(lastPosition)) {
                    requestRange(clampIndex(lastPosition - 5), clampIndex(lastPosition + 5));
                } else if (!isPositionCached(firstPosition) && isPositionCached(lastPosition)) {
                    requestRange(clampIndex(firstPosition - 5), clampIndex(firstPosition + 5));
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (CoverTabVideo.this.recyclerView.getChildAt(0) == null) {
                        return;
                    }
                    int firstPosition = ((RecyclerView.LayoutParams) CoverTabVideo.this.recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                    int lastPosition = ((RecyclerView.LayoutParams) CoverTabVideo.this.recyclerView.getChildAt(CoverTabVideo.this.recyclerView.getChildCount() - 1).getLayoutParams()).getViewAdapterPosition();

                    // 将对齐中视野内图片的范围都加载，即使重复请求也不影响
                    requestRange(clampIndex(firstPosition - 5), clampIndex(lastPosition + 5));

                    if (!oldMode) {
                        // 滑动停止后延迟通知监听者
                        CoverTabVideo.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // seekListener must be set by now, since it is called without a
                                // null check.
                                CoverTabVideo.this.seekListener.onScrollSettled();
                            }
                        }, 100);
                    }
                }
            }
        });

        // Both threads start here and keep running until release quits them.
        smallBitmapThread.start();
        smallBitmapHandler = new Handler(smallBitmapThread.getLooper());

        bigBitmapThread.start();
        bigBitmapHandler = new Handler(bigBitmapThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.what == DISPATCH_BITMAP) {
                    deliverFrame();
                }
            }
        };
    }

    /**
     * The child under the centre gives a segment, and the centre's offset inside that child gives
     * a time in that segment. For example, a segment of 3000 to 6000 ms, a child at x 400 with
     * width 200 and a list width of 1000 give an offset of 100 and a ratio of 0.5, which is 4500
     * ms or 4,500,000 µs. For a 60 s video the step is 500,000 µs, so the aligned time stays at
     * 4,500,000.
     */
    private void updateCenterTime() {
        float centerX = recyclerView.getWidth() / 2;
        float centerY = recyclerView.getHeight() / 2;
        View view = recyclerView.findChildViewUnder(centerX, centerY);

        if (view == null) {
            return;
        }

        int pos = recyclerView.getChildAdapterPosition(view);
        if (pos >= 0 && pos < adapter.getSegments().size()) {
            long startTime = adapter.getSegments().get(pos).startTime;
            long endTime = adapter.getSegments().get(pos).endTime;
            float contentStart = view.getX();
            float innerWidth = view.getWidth();
            float offset = recyclerView.getWidth() / 2 - contentStart;
            float ratio = innerWidth != 0.0f ? (offset / innerWidth) : 0;
            // The ratio is clamped to 0 to 1 so the time never leaves the segment.
            ratio = ratio >= 1 ? 1 : ratio;
            ratio = ratio <= 0 ? 0 : ratio;

            // ms 转 us，并按步长对齐
            long frameTimeUs = (long) (startTime + (endTime - startTime) * ratio) * 1000L;
            long alignedTimeUs = frameTimeUs - frameTimeUs % getStepDuration();
            if (alignedTimeUs == lastFrameTime) {
                return;
            }
            lastFrameTime = alignedTimeUs;
            dispatchSeek();
        }
    }

    /**
     * pendingFrameTime is copied from lastFrameTime first, so the worker thread reads the time
     * that this call dispatches.
     */
    private void dispatchSeek() {
        pendingFrameTime = lastFrameTime;
        if (oldMode) {
            // 在后台线程抽取该时间点的帧
            bigBitmapHandler.removeMessages(DISPATCH_BITMAP);
            bigBitmapHandler.sendEmptyMessage(DISPATCH_BITMAP);
        } else {
            // 通知监听者跳转到该时间点
            seekListener.onSeekTo(lastFrameTime);
        }
    }

    /**
     * Segments depend on the video's duration, so this must run before any scroll or load.
     */
    public void setVideo(final VideoAttachment videoAttachment) {
        this.videoAttachment = videoAttachment;
        adapter.setSegments(buildTimeSegments());
        adapter.setRotation(videoAttachment.rotation);
    }

    /**
     * The time is in milliseconds, the same unit as the segments. Loading starts at once, but the
     * scroll is posted so that the list has its size when the offset is applied.
     */
    public void scrollToTime(final long time, final boolean seek) {
        attached = true;
        final int index = indexOfTime(time);
        // indexOfTime also returns 0 for a time it cannot find, so that case loads from the start.
        if (index == 0) {
            requestRange(0, 10);
        } else {
            requestRange(clampIndex(index - 5), clampIndex(index + 5));
        }
        // 首次进入时设置内边距并滚动到对应时间点
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (needInitialScroll) {
                    // The padding and the offset are applied only once; later calls only seek.
                    recyclerView.setPadding(screenHalfWidth / 2, 0, screenHalfWidth / 2, 0);
                    recyclerView.scrollBy((int) (offsetForTime(time, index, itemHeight) - screenHalfWidth / 2), 0);
                    needInitialScroll = false;
                }
                if (seek) {
                    dispatchSeek();
                }
            }
        });
    }

    /**
     * Turning old mode on extracts a frame at once for the current time.
     */
    public void setOldMode(boolean isOldMode) {
        oldMode = isOldMode;
        if (isOldMode) {
            dispatchSeek();
        }
    }

    /**
     * Ranges are half-open, so a time equal to the video's duration matches no segment and falls
     * back to 0.
     */
    private int indexOfTime(final long time) {
        for (int i = 0; i < adapter.getSegments().size(); i++) {
            CoverFrameAdapter.TimeSegment timeSegment = adapter.getSegments().get(i);
            if (time >= timeSegment.startTime && time < timeSegment.endTime) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Gives the pixel offset of a time in the strip. For example, 7500 ms in segment 2 (6000 to
     * 9000) with an item width of 100 gives 100 × (2 + 1500/3000) = 250.
     */
    private float offsetForTime(final long time, final int index, final float itemWidth) {
        if (adapter.getItemCount() <= index) {
            return 0.0f;
        }

        final CoverFrameAdapter.TimeSegment timeSegment = adapter.getSegments().get(index);
        long elapsed = time - timeSegment.startTime;
        long duration = timeSegment.endTime - timeSegment.startTime;

        if (duration == 0) {
            return 0.0f;
        }

        return itemWidth * (float) (index + elapsed / (float) duration);
    }

    public void release() {
        adapter.clear();

        // The big-bitmap handler's queue is cleared before its thread quits, so no queued
        // extraction runs.
        bigBitmapHandler.removeCallbacksAndMessages(null);

        bigBitmapThread.quit();

        smallBitmapHandler.removeCallbacksAndMessages(null);

        // Pending load tasks are dropped first. The retriever is then released on its own thread,
        // after any running FrameLoadTask ends, because that thread is the only one using it.
        smallBitmapHandler.post(new Runnable() {
            @Override
            public void run() {
                if (metaDataRetriever != null) {
                    metaDataRetriever.release();
                }
                smallBitmapThread.quit();
            }
        });

        attached = false;
    }

    /*
     * Listener
     */
    public interface SeekListener {
        void onScrollSettled();

        void onSeekTo(long timeUs);

        void onFrameReady(Bitmap bitmap, long timeUs);
    }

    public void setSeekToListener(SeekListener listener) {
        seekListener = listener;
    }

    /**
     * The duration is in milliseconds and cut into 3000 ms slices, with the last one trimmed. For
     * example, 7000 ms gives three segments: 0 to 3000, 3000 to 6000 and 6000 to 7000.
     */
    private List<CoverFrameAdapter.TimeSegment> buildTimeSegments() {
        int count = (int) Math.ceil(videoAttachment.duration / (float) cImageDuration);
        List<CoverFrameAdapter.TimeSegment> segments = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            CoverFrameAdapter.TimeSegment segment = new CoverFrameAdapter.TimeSegment();
            long start = i * cImageDuration;
            long end = (i + 1) * cImageDuration;
            start = start < videoAttachment.duration ? start : videoAttachment.duration;
            end = end < videoAttachment.duration ? end : videoAttachment.duration;
            segment.startTime = start;
            segment.endTime = end;
            segments.add(segment);
        }
        return segments;
    }

    /**
     * Both ends are inclusive.
     */
    private void requestRange(int start, int end) {
        if (start > end) {
            return;
        }

        for (int i = start; i <= end; ++i) {
            requestPosition(i);
        }
    }

    private void requestPosition(int position) {
        if (adapter.hasBitmap(position)) {
            return;
        }

        if (pendingPositions.contains(position)) {
            return;
        }

        pendingPositions.offer(position);
        startLoading();
    }

    private boolean isPositionCached(int position) {
        return adapter.hasBitmap(position);
    }

    /**
     * Each queued position posts a task. The first task to run drains the whole queue, and later
     * tasks find it empty and return. Bitmaps are set on the UI thread through post.
     */
    private void startLoading() {
        smallBitmapHandler.post(new FrameLoadTask(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(final int position, final Bitmap bitmap) {
                CoverTabVideo.this.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setBitmap(position, bitmap);
                    }
                });
            }
        }));
    }

    class FrameLoadTask implements Runnable {
        private BitmapCallback callback;

        public FrameLoadTask(BitmapCallback bitmapCallback) {
            this.callback = bitmapCallback;
        }

        @Override
        public void run() {
            while (!pendingPositions.isEmpty()) {
                // Stop loading once released.
                if (!attached) {
                    return;
                }

                // The position is peeked and only polled after loading, so requestPosition still
                // sees it as pending.
                Integer position = pendingPositions.peek();
                if (position != null) {
                    long frameTime = adapter.getFrameTime(position);
                    Bitmap bitmap = getScaledFrame(frameTime);
                    if (callback != null) {
                        callback.onBitmapLoaded(position, bitmap);
                    }
                }

                pendingPositions.poll();
            }
        }
    }

    /**
     * The short side is set to itemHeight and the long side is scaled by the aspect ratio. For
     * example, 1920×1080 with an itemHeight of 100 gives 177×100. The retriever is created once
     * and reused on this thread. Failures are logged and null is returned, and null still reaches
     * the callback.
     */
    private Bitmap getScaledFrame(final long frameTime) {
        int targetWidth = itemHeight;
        int targetHeight = itemHeight;

        if (videoAttachment.width != 0 || videoAttachment.height != 0) {
            if (videoAttachment.width > videoAttachment.height) {
                targetWidth = (int) (targetHeight * ((float) videoAttachment.width / videoAttachment.height));
            } else {
                targetHeight = (int) (targetWidth * ((float) videoAttachment.height / videoAttachment.width));
            }
        }

        Bitmap bitmap = null;

        try {
            if (metaDataRetriever == null) {
                metaDataRetriever = new WBMediaMetaDataRetriever();
                metaDataRetriever.setDataSource(videoAttachment.originalFilePath);
            }
            bitmap = metaDataRetriever.getScaledFrameAtTime(frameTime * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, targetWidth, targetHeight);
            if (bitmap == null) {
                // If no closest sync frame comes back, the previous sync frame is tried.
                bitmap = metaDataRetriever.getScaledFrameAtTime(frameTime * 1000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, targetWidth, targetHeight);
            }
        } catch (Exception e) {
            LogUtils.d("VideoTabPage", e.getMessage());
        }

        return bitmap;
    }

    /**
     * Only message code the big-bitmap handler acts on.
     */
    private static final int DISPATCH_BITMAP = 0X123;

    /**
     * Runs on the big-bitmap thread with a fresh retriever, which is released in finally.
     * pendingFrameTime is already in microseconds, and the nearest frame is taken, not just a sync
     * frame.
     */
    private void deliverFrame() {
        Bitmap frame = null;
        WBMediaMetaDataRetriever frameExtractor = null;
        try {
            frameExtractor = new WBMediaMetaDataRetriever();
            frameExtractor.setDataSource(videoAttachment.originalFilePath);
            frame = frameExtractor.getFrameAtTime(pendingFrameTime, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            LogUtils.d("VideoTabPage", e.getMessage());
        } finally {
            if (frameExtractor != null) {
                frameExtractor.release();
            }
        }
        if (frame != null && pendingFrameTime == lastFrameTime && seekListener != null) {
            if (videoAttachment.rotation != 0) {
                Bitmap temp = frame;
                frame = BitmapUtils.rotateBitmap(frame, videoAttachment.rotation);
                // The unrotated frame is recycled once the rotated copy exists.
                temp.recycle();
            }
            // Checked again because rotation takes time, and the user may have scrolled to a new
            // step meanwhile.
            if (pendingFrameTime == lastFrameTime) {
                seekListener.onFrameReady(frame, lastFrameTime);
            }
        }
    }

    /**
     * Length in milliseconds of the slice of video that one thumbnail covers.
     */
    private static final long cImageDuration = 3000L;

    public interface BitmapCallback {
        void onBitmapLoaded(int position, Bitmap bitmap);
    }

    /**
     * Clamps to the range 0 to item count − 1.
     */
    private int clampIndex(final int index) {
        if (index < 0)
            return 0;
        else if (index >= adapter.getItemCount() - 1) {
            return adapter.getItemCount() - 1;
        }

        return index;
    }

    /**
     * One hundredth of the duration, kept between 100 and 500 ms and returned in microseconds. For
     * example, 20 s gives 200 ms, which is 200,000 µs.
     */
    private long getStepDuration() {
        long duration = videoAttachment.duration / 100L;
        duration = duration < 500L ? duration : 500L;
        duration = duration > 100L ? duration : 100L;
        return duration * 1000L;
    }
}
