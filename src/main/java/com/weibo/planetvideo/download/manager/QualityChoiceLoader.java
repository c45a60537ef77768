/*
 * Resolves the downloadable quality choices for one VideoSource and caches them in the source's
 * business info under "download_quality_choices", so later loads skip resolution. load either
 * reuses that cache or resolves on the network executor. Each state change (1 idle, 2 loading, 3
 * loaded, 4 failed) is posted to the listener on the main looper. cancel drops the listener and
 * stops a running resolve from storing its result.
 */
package com.weibo.planetvideo.download.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.player.model.TaggedValue;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.play.VideoResolver;
import com.weibo.planetvideo.video.definition.QualityHelper;
import com.weibo.planetvideo.video.definition.QualityItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class QualityChoiceLoader {
    private List<QualityItem> qualityItems;
    private StateListener listener;
    private final VideoSource videoSource;
    private Handler handler;
    // 1 idle, 2 loading, 3 loaded, 4 failed
    private int state = 1;
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    public QualityChoiceLoader(VideoSource videoSource, StateListener listener) {
        this.videoSource = videoSource;
        this.listener = listener;
        // Bound to the main looper, so listener callbacks run on the UI thread whichever thread
        // changes the state.
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean matchesSource(VideoSource other) {
        if (other == null) {
            return false;
        }
        return other.equals(videoSource);
    }

    public void cancel() {
        cancelled.set(true);
        listener = null;
    }

    public void load() {
        log("startLoad");

        // The TypeToken's raw type is plain List, so the cached value comes back unchecked and is
        // cast here.
        List<QualityItem> cached = (List<QualityItem>) videoSource.getBusinessInfo("download_quality_choices", new TypeToken<List<QualityItem>>() {
        }.getRawType());
        if (cached == null) {
            log("qualityItems null, start load");
            loadQualitiesAsync();
        } else {
            qualityItems = cached;
            setState(3);
        }
    }

    private void loadQualitiesAsync() {
        // Only idle or failed loaders start a resolve, so a repeat call while loading or after
        // success is ignored and a failed load can be retried.
        if (state != 1 && state != 4) {
            log("state not IDEL");
            return;
        }
        setState(2);

        DownloadUtils.postNetTask(new Runnable() {
            @Override
            public void run() {
                resolveQualities();
                // A null list after resolveQualities means one of its early exits ran, including a
                // cancel, so the loader ends in state 4.
                if (qualityItems == null) {
                    setState(4);
                } else {
                    setState(3);
                }
            }
        });
    }

    public int getState() {
        return state;
    }

    public List<QualityItem> getQualityItems() {
        return qualityItems;
    }

    private void setState(int state) {
        this.state = state;
        log("state change to " + state);
        if (listener != null) {
            // The listener is checked here and again in notifyState, so a cancel between posting
            // and running suppresses the callback.
            handler.post(() -> notifyState(state));
        }
    }

    private void notifyState(int state) {
        StateListener l = listener;
        if (l != null) {
            l.onStateChanged(state);
        }
    }

    private void resolveQualities() {
        if (videoSource == null) {
            log("none videosource");
            return;
        }

        TaggedValue mediaInfos = videoSource.getBusinessInfo("media_info", TaggedValue.class);
        if (mediaInfos == null) {
            log("media info is null");
            return;
        }
        String[] originProtocols = mediaInfos.values;
        if (originProtocols == null) {
            log("origin protocol is null");
            return;
        }

        // Empty and "dash" entries are left null at their index rather than removed, so the array
        // keeps the source length; for example, {"dash", "mp4"} becomes {null, "mp4"}.
        String[] resolveProtocols = new String[originProtocols.length];
        for (int i = 0; i < originProtocols.length; i++) {
            String protocol = originProtocols[i];
            if (TextUtils.isEmpty(protocol)) {
                continue;
            }
            if ("dash".equals(protocol)) {
                continue;
            }
            resolveProtocols[i] = protocol;
        }
        TaggedValue currentDefinition = new TaggedValue(mediaInfos.key, mediaInfos.value, resolveProtocols);
        VideoResolver.ResolveResult resolveResult = VideoResolver.resolveSource(VideoResolver.ResolveType.DOWNLOAD,
                videoSource, currentDefinition, null);
        if (resolveResult == null) {
            log("resolveResult is null");
            return;
        }
        // Checked after the blocking resolve, so a cancel during resolution discards the result
        // instead of caching it on the source.
        if (cancelled.get()) {
            return;
        }

        qualityItems = QualityHelper.buildQualityItems(resolveResult.tracks);
        videoSource.putBusinessInfo("download_quality_choices", qualityItems);
    }


    private void log(String msg) {
        DownloadUtils.logDebug(msg);
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

}
