/*
 * Shows a horizontal strip of thumbnails, one per 3000 ms slice of the attached video, and turns
 * the scroll position into a seek time. On each scroll, updateSeekTime maps the item under the
 * strip's centre to a time snapped to a step. That time is either decoded to a full frame on
 * bigBitmapThread (old mode) or passed to the listener. Thumbnails are decoded on
 * smallBitmapThread from a shared queue of adapter positions, and each result is posted back to
 * the UI thread into the adapter. setAttachment must run before scrolling or seeking, because
 * segments, step size and file path all come from the attachment; release stops both threads.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.weibo.camerakit.decoder.WBMediaMetaDataRetriever;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.adapter.VideoCoverAdapter;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.framework.utils.BitmapUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CoverTabVideo extends FrameLayout {

    private SlowFlingRecyclerView recyclerView;
    private VideoCoverAdapter adapter;
    private OnSeekListener seekListener;

    private int screenWidth;
    private int itemHeight;
    /**
     * Set here and cleared after the first posted run in scrollToTime, so the padding and initial
     * scroll are applied only once.
     */
    private boolean needsInitialScroll;
    /**
     * When true, seek frames are decoded here on bigBitmapThread; when false, the listener
     * receives onSeek and onScrollIdle instead.
     */
    private boolean oldMode;

    /**
     * Last snapped seek time in microseconds; used to skip repeated requests and to drop stale
     * decodes.
     */
    private long lastRequestedTime = 0;
    /**
     * Written on the UI thread in requestFrame and read on bigBitmapThread in deliverSeekFrame.
     */
    private volatile long pendingTime;

    /**
     * Offered to on the UI thread and drained on smallBitmapThread; requestBitmap's contains check
     * keeps each position in the queue at most once.
     */
    private ConcurrentLinkedQueue<Integer> pendingPositions = new ConcurrentLinkedQueue<>();
    /**
     * Stays false until scrollToTime, so onScrolled ignores scrolling before then; release sets it
     * back to false, which makes a running BitmapLoader return.
     */
    private boolean loading = false;

    private WBMediaMetaDataRetriever retriever;
    private VideoAttachment attachment;
    private HandlerThread smallBitmapThread;
    private HandlerThread bigBitmapThread;
    private Handler smallBitmapHandler;
    private Handler bigBitmapHandler;

    public CoverTabVideo(Context context) {
        this(context, null);
    }

    public CoverTabVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The threads are only created here; initView starts them and builds their handlers.
     */
    public CoverTabVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        smallBitmapThread = new HandlerThread("requestSmallBitmap");
        bigBitmapThread = new HandlerThread("requestBigBitmap");

        initView(context);
    }

    private void initView(Context context) {
        needsInitialScroll = true;
        screenWidth = DisplayUtils.getCachedScreenWidth(getContext());
        itemHeight = getResources().getDimensionPixelSize(R.dimen.composer_cover_select_video_item_height);

        View view = LayoutInflater.from(context).inflate(R.layout.composer_cover_video_tab_view, CoverTabVideo.this, true);
        recyclerView = view.findViewById(R.id.rv_video_cover_frame);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VideoCoverAdapter(itemHeight);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scroll events before the first scrollToTime neither seek nor preload.
                if (loading) {
                    updateSeekTime();
                    if (CoverTabVideo.this.recyclerView.getChildAt(0) == null)
                        return;
                    RecyclerView.LayoutParams firstLayoutParams = (RecyclerView.LayoutParams) CoverTabVideo.this.recyclerView.getChildAt(0).getLayoutParams();
                    int start = firstLayoutParams.getViewAdapterPosition();
                    RecyclerView.LayoutParams lastLayoutParams = (RecyclerView.LayoutParams) CoverTabVideo.this.recyclerView.getChildAt(CoverTabVideo.this.recyclerView.getChildCount() - 1).getLayoutParams();
                    int end = lastLayoutParams.getViewAdapterPosition();
                    // A loaded first child and an unloaded last child mean unloaded items are
                    // entering at the end, so eleven positions around it are queued; e.g. end 8
                    // queues 3..13, clamped to the item count.
                    if (hasBitmap(start) && !hasBitmap(end)) {
                        preloadRange(clampPosition(end - 5), clampPosition(end + 5));
                    } else if (!hasBitmap(start) && hasBitmap(end)) {
                        preloadRange(clampPosition(start - 5), clampPosition(start + 5));
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (CoverTabVideo.this.recyclerView.getChildAt(0) == null)
                        return;
                    RecyclerView.LayoutParams firstLayoutParams = (RecyclerView.LayoutParams) CoverTabVideo.this.recyclerView.getChildAt(0).getLayoutParams();
                    int start = firstLayoutParams.getViewAdapterPosition();
                    RecyclerView.LayoutParams lastLayoutParams = (RecyclerView.LayoutParams) CoverTabVideo.this.recyclerView.getChildAt(CoverTabVideo.this.recyclerView.getChildCount() - 1).getLayoutParams();
                    int end = lastLayoutParams.getViewAdapterPosition();
                    // When scrolling stops, the visible range plus five positions on each side is
                    // queued, filling gaps a fast fling skipped.
                    preloadRange(clampPosition(start - 5), clampPosition(end + 5));
                    if (!oldMode) {
                        // seekListener must already be set in new mode, or this delayed call
                        // fails.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                seekListener.onScrollIdle();
                            }
                        }, 100);
                    }
                }
            }
        });

        smallBitmapThread.start();
        smallBitmapHandler = new Handler(smallBitmapThread.getLooper());

        bigBitmapThread.start();
        // Handles only the request code; requestFrame removes any earlier queued request first, so
        // at most one decode is waiting.
        bigBitmapHandler = new Handler(bigBitmapThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    if (msg.what == EXCUTE_REQUEST_BITMAP) {
                        deliverSeekFrame();
                    }
                }
            }
        };
    }

    private void updateSeekTime() {
        float x = recyclerView.getWidth() / 2;
        float y = recyclerView.getHeight() / 2;
        View view = recyclerView.findChildViewUnder(x, y);
        if (view == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);

        if (position >= 0 && position < adapter.getItems().size()) {
            long startTime = adapter.getItems().get(position).mediaId;
            long endTime = adapter.getItems().get(position).sequence;
            float viewPosition = view.getX();
            float viewWidth = view.getWidth();
            // Fraction of the centre item that lies left of the strip's centre, clamped to 0..1.
            // Example: width 700, item at x=300 with width 100 gives (350-300)/100 = 0.5.
            float progress = recyclerView.getWidth() / 2 - viewPosition;
            if (viewWidth != 0) {
                progress /= viewWidth;
            } else {
                progress = 0;
            }
            if (progress >= 1) {
                progress = 1;
            } else if (progress <= 0) {
                progress = 0;
            }
            // The time is truncated to whole milliseconds, then converted to microseconds and
            // snapped down to a step. Example: segment 3000–6000 ms, progress 0.3 gives 3900 ms =
            // 3,900,000 µs; with a 500,000 µs step it becomes 3,500,000.
            long seekTime = (long) (startTime + progress * (endTime - startTime)) * 1000L;
            long stepDuration = getStepDuration();
            seekTime -= seekTime % stepDuration;
            // Many scroll pixels map to the same snapped time, so only a change triggers a
            // request.
            if (seekTime == lastRequestedTime) {
                return;
            }

            lastRequestedTime = seekTime;
            requestFrame();
        }
    }

    private void requestFrame() {
        // The decode thread reads pendingTime, so it is set before the message is sent.
        pendingTime = lastRequestedTime;
        if (oldMode) {
            bigBitmapHandler.removeMessages(EXCUTE_REQUEST_BITMAP);
            bigBitmapHandler.sendEmptyMessage(EXCUTE_REQUEST_BITMAP);
        } else {
            seekListener.onSeek(pendingTime);
        }
    }

    public void setAttachment(VideoAttachment attachment) {
        this.attachment = attachment;
        // buildSegments reads the attachment's duration, so the field is assigned first.
        adapter.setItems(buildSegments());
        adapter.setRotation(attachment.rotation);
    }

    public void scrollToTime(long currentTime, boolean isSeek) {
        loading = true;
        // A time outside every segment also gives 0, which starts from the first slice.
        int position = findPosition(currentTime);
        if (position == 0) {
            preloadRange(0, 10);
        } else {
            preloadRange(clampPosition(position - 5), clampPosition(position + 5));
        }
        // Posted so the scroll runs after layout, when the strip has real sizes.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (needsInitialScroll) {
                    // Half-screen padding on both sides lets the first and last items reach the
                    // centre.
                    recyclerView.setPadding(screenWidth / 2, 0, screenWidth / 2, 0);
                    recyclerView.scrollBy((int) (computeOffset(currentTime, position, itemHeight) - screenWidth / 2), 0);
                    needsInitialScroll = false;
                }
                if (isSeek) {
                    requestFrame();
                }
            }
        });
    }

    public void setOldMode(boolean oldMode) {
        this.oldMode = oldMode;
        if (oldMode) {
            requestFrame();
        }
    }

    /**
     * Segments are half-open [start, end), so a time equal to the duration matches none and yields
     * 0.
     */
    private int findPosition(long currentTime) {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            VideoCoverAdapter.CoverKey key = adapter.getItems().get(i);
            if (currentTime >= key.mediaId && currentTime < key.sequence) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the pixel distance of currentTime from the strip's start. Example: position 2
     * spanning 6000–9000 ms, time 7500, width 120 gives (2 + 0.5) * 120 = 300.
     */
    private float computeOffset(long currentTime, int position, float itemWidth) {
        if (adapter.getItemCount() <= position) {
            return 0;
        }
        VideoCoverAdapter.CoverKey key = adapter.getItems().get(position);
        long v1 = currentTime - key.mediaId;
        long v2 = key.sequence - key.mediaId;
        // Guards against dividing by a zero-length segment.
        if (v2 == 0) {
            return 0;
        }
        // calculate total percent
        // whole percent = position + played percent
        float percent = position + 1.0f * v1 / v2;
        return itemWidth * percent;
    }

    /**
     * Queued work is removed before the threads quit. The retriever is released by a task posted
     * to smallBitmapThread because extractFrame uses it there; that thread quits only after the
     * release.
     */
    public void release() {
        adapter.clearCache();
        bigBitmapHandler.removeCallbacksAndMessages(null);
        bigBitmapThread.quit();
        smallBitmapHandler.removeCallbacksAndMessages(null);
        smallBitmapHandler.post(new Runnable() {
            @Override
            public void run() {
                if (retriever != null) {
                    retriever.release();
                }
                smallBitmapThread.quit();
            }
        });
        // A BitmapLoader already running sees this flag and stops at its next position.
        loading = false;
    }

    public void setSeekToListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    private List<VideoCoverAdapter.CoverKey> buildSegments() {
        // Example: duration 7000 ms gives ceil(2.33) = 3 segments: 0–3000, 3000–6000 and
        // 6000–7000. A duration of 0 gives an empty list.
        int totalFrames = (int) Math.ceil(attachment.duration / 3000.0f);
        List<VideoCoverAdapter.CoverKey> segments = new ArrayList<>();
        for (int i = 0; i < totalFrames; i++) {
            VideoCoverAdapter.CoverKey op = new VideoCoverAdapter.CoverKey();
            long first = i * 3000L;
            long second = (i + 1) * 3000L;
            // Ends are clamped to the duration, so the last segment may be shorter than 3000 ms.
            if (first >= attachment.duration) {
                first = attachment.duration;
            }
            if (second >= attachment.duration) {
                second = attachment.duration;
            }
            op.mediaId = first;
            op.sequence = second;
            segments.add(op);
        }
        return segments;
    }

    /**
     * The range is inclusive. start > end is skipped, which happens when clampPosition returns -1
     * for an empty adapter.
     */
    private void preloadRange(int start, int end) {
        if (start > end) {
            return;
        }
        for (int i = start; i <= end; i++) {
            requestBitmap(i);
        }
    }

    /**
     * Positions that already have a bitmap or are already queued are skipped, so overlapping
     * preload ranges cost nothing extra.
     */
    private void requestBitmap(int position) {
        if (adapter.hasBitmap(position)) {
            return;
        }
        if (pendingPositions.contains(position)) {
            return;
        }
        pendingPositions.offer(position);
        // Every new position posts another loader. All loaders drain the same queue, so later ones
        // may find it empty and return at once.
        startLoading();
    }

    private boolean hasBitmap(int position) {
        return adapter.hasBitmap(position);
    }

    private void startLoading() {
        // onBitmapReady runs on smallBitmapThread, so the adapter update is posted to the view's
        // UI thread.
        smallBitmapHandler.post(new BitmapLoader(new OnBitmapListener() {
            @Override
            public void onBitmapReady(int position, Bitmap bitmap) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setBitmap(position, bitmap);
                    }
                });
            }
        }));
    }

    private Bitmap extractFrame(long time) {
        int height = itemHeight;
        int width = itemHeight;
        // The short side gets the item size and the long side is scaled by the aspect ratio; e.g.
        // 1920x1080 with itemHeight 120 gives 213x120.
        if (attachment.width != 0 || attachment.height != 0) {
            if (attachment.width > attachment.height) {
                float radio = 1.0f * attachment.width / attachment.height;
                width = (int) (height * radio);
            } else {
                float radio = 1.0f * attachment.height / attachment.width;
                height = (int) (width * radio);
            }
        }
        Bitmap composedBitmap = null;
        try {
            // Created once and reused for every thumbnail on smallBitmapThread, avoiding reopening
            // the file for each frame.
            if (retriever == null) {
                retriever = new WBMediaMetaDataRetriever();
                retriever.setDataSource(attachment.originalFilePath);
            }
            long timeUs = time * 1000;
            composedBitmap = retriever.getScaledFrameAtTime(timeUs, 2, width, height);
            // If the first option value returns no frame, the call is retried with option 0.
            if (composedBitmap == null) {
                composedBitmap = retriever.getScaledFrameAtTime(timeUs, 0, width, height);
            }
        } catch (final Exception ex) {
            LogUtils.e("VideoTabPage", ex.getMessage());
        }
        return composedBitmap;
    }

    /**
     * Uses its own retriever, released in finally, so bigBitmapThread never touches the one used
     * for thumbnails.
     */
    private void deliverSeekFrame() {
        Bitmap result = null;
        WBMediaMetaDataRetriever retriever = null;
        try {
            retriever = new WBMediaMetaDataRetriever();
            retriever.setDataSource(this.attachment.originalFilePath);
            result = retriever.getFrameAtTime(pendingTime, 3);
        } catch (final Exception ex) {
            LogUtils.e("VideoTabPage", ex.getMessage());
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
        // If a newer time was requested during the decode, the frame is dropped. The check is
        // repeated after rotating, since rotating takes time too.
        if (null != result && pendingTime == lastRequestedTime && this.seekListener != null) {
            if (this.attachment.rotation != 0) {
                Bitmap newBitmap = BitmapUtils.rotate(result, this.attachment.rotation);
                // Only the rotated copy is delivered; the decoded original is recycled.
                result.recycle();
                result = newBitmap;
            }
            if (pendingTime == lastRequestedTime) {
                this.seekListener.onFrame(result, lastRequestedTime);
            }
        }
    }

    /**
     * Clamps to [0, count-1]; with no items this returns -1.
     */
    private int clampPosition(int position) {
        if (position < 0) {
            return 0;
        } else if (position >= adapter.getItemCount() - 1) {
            return adapter.getItemCount() - 1;
        }
        return position;
    }

    class BitmapLoader implements Runnable {

        private OnBitmapListener listener;

        public BitmapLoader(OnBitmapListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // The head is peeked and only polled after its frame is delivered, so it stays queued
            // while decoding and requestBitmap will not queue it again.
            while (!pendingPositions.isEmpty()) {
                if (!loading) {
                    return;
                }
                Integer position = pendingPositions.peek();
                if (position != null) {
                    Bitmap bitmap = extractFrame(adapter.getKeyAt(position));
                    if (listener != null) {
                        listener.onBitmapReady(position, bitmap);
                    }
                }
                pendingPositions.poll();
            }
        }
    }

    private long getStepDuration() {
        // One hundredth of the duration in ms, kept within 100..500 ms and returned in
        // microseconds; e.g. 20000 ms gives 200 ms = 200,000 µs, and 60000 ms gives 500,000 µs.
        long stepDuration = attachment.duration / 100;
        stepDuration = Math.min(stepDuration, 500);
        stepDuration = Math.max(stepDuration, 100);
        return stepDuration * 1000;
    }

    public interface OnSeekListener {

        void onFrame(Bitmap bitmap, long time);

        void onSeek(long time);

        void onScrollIdle();
    }

    public interface OnBitmapListener {
        void onBitmapReady(int position, Bitmap bitmap);
    }

    /**
     * The message code bigBitmapHandler reacts to; requestFrame removes and re-sends it.
     */
    private static final int EXCUTE_REQUEST_BITMAP = 0x123;
}
