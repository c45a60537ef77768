/*
 * Overlays danmaku comments on a video player as a controller layer, forwarding player callbacks
 * (start, pause, completion, seek, progress, buffering info) to a DanmakuPresenter that is created
 * lazily over the inflated WeiboDanmakuView. Showing and hiding work through the root view's alpha
 * and depend on the global danmaku switch and picture-in-picture state. Listeners are registered
 * on attach and removed on detach, and the listenersAttached flag makes each paired callback do
 * the work once. Controllers coordinate over local broadcasts: each start announces its instanceId
 * and the other instances release their presenters, while post-success and post-failure broadcasts
 * add a local danmaku or show a toast.
 */
package com.weibo.planetvideo.danmaku.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.ui.VideoController;
import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.DanmakuLogger;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.danmaku.WeiboDanmakuView;
import com.weibo.planetvideo.danmaku.item.BaseDanmaku;
import com.weibo.planetvideo.danmaku.item.HeaderDanmaku;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;

public class DanmakuVideoController extends VideoController {
    private View controllerView;
    private WeiboDanmakuView danmakuView;
    private DanmakuDetailView detailView;
    private OnHideListener hideListener;
    private DanmakuPresenter presenter;
    /**
     * Passed to the presenter; in picture-in-picture only mode 1 passes canShowDanmaku, and only
     * mode 3 opens the detail view on tap.
     */
    private int mode;
    private String itemId;
    private String uniqueId;
    /**
     * Taken from the static counter at construction, so instances get 1, 2, 3 and so on in
     * creation order; it goes into the start broadcast so the sender can recognise its own
     * message.
     */
    private final int instanceId;
    private boolean suppressed;
    /**
     * Kept so that a padding set before createView is applied once the view exists.
     */
    private int topPadding = DeviceUtils.dpToPx(10);
    private static int instanceCounter = 1;
    private final String logTag;
    /**
     * Registered in initListeners and unregistered in releaseListeners, for the three actions
     * added to the IntentFilter there.
     */
    private BroadcastReceiver startReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_DANMAKU_START".equals(action)) {
                if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "ACTION_DANMAKU_START");
                // another controller started its danmaku, so this one lets go of its presenter
                int id = intent.getIntExtra("EXTRAS_ID", -1);
                // Every controller also receives its own start broadcast, and comparing ids keeps
                // the sender's presenter. A missing extra gives -1, which no instance has because
                // ids start at 1.
                if (id != instanceId) {
                    if (presenter != null) {
                        releasePresenter();
                    }
                }
            } else if ("ACTION_POST_DANMAKU".equals(action)) {
                if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "danmaku send success");
                String text = intent.getStringExtra("DANMAKU_TEXT");
                long dmid = intent.getLongExtra("DMID", 0);
                // Empty or missing text ends handling here; a dmid of 0, the default when the
                // extra is absent, skips the local add below.
                if (TextUtils.isEmpty(text)) return;

                if (presenter != null && dmid != 0) {
                    presenter.addLocalDanmaku(text, dmid);
                } else if (DanmakuLogger.debugEnabled) {
                    DanmakuLogger.log(logTag, "danmaku send success, add failed  presenter is null!!");
                }

            } else if ("ACTION_POST_FAILED".equals(action)) {
                if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "danmaku send failed");
                int errorCode = intent.getIntExtra("ERROR_CODE", 0);
                String errorMsg = intent.getStringExtra("ERROR_MESSAGE");
                // Falls back to the generic string resource when the broadcast carries no message.
                if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showShortRes(R.string.danmaku_send_failed);
                } else {
                    ToastUtils.showShort(errorMsg);
                }

            }
        }
    };
    /**
     * initListeners and releaseListeners are each reached from two callbacks (attach and
     * onAttached, detach and onDetached), and this flag makes each of them do its work once per
     * attach cycle.
     */
    private boolean listenersAttached;
    /**
     * Alpha that showDanmaku restores; hideDanmaku sets 0, and isDanmakuVisible treats any alpha
     * above 0 as shown.
     */
    private float baseAlpha = 1f;
    /**
     * Stored so that a DanmakuReportPanel created later in showReportPopup gets the current value.
     */
    private boolean inputEnabled;

    /**
     * Applies to the current presenter at once; a presenter created later reads the field in
     * initPresenter.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (presenter != null) {
            presenter.setMode(mode);
        }
    }

    /**
     * controllerView is still null here, so showDanmaku and hideDanmaku change nothing; createView
     * runs the same check again once the view exists.
     */
    public DanmakuVideoController(int mode) {
        this.mode = mode;
        instanceId = instanceCounter++;
        logTag = "DanmakuVideoController" + mode + ":" + instanceId;
        if (canShowDanmaku()) {
            showDanmaku();
        } else {
            hideDanmaku();
        }
    }

    protected boolean canShowDanmaku() {
        // Example: with the switch on and the player in picture-in-picture, only mode 1 returns
        // true; outside picture-in-picture any mode does.
        return DanmakuUtils.isDanmakuSwitchOn() && (!YoutubePlayManager.getInstance().isPip() || mode == 1);
    }

    public void applyVisibility(boolean portrait) {
        // Portrait or picture-in-picture hides the overlay; otherwise visibility follows whether
        // the player is playing, and showDanmaku still needs the switch on.
        if (portrait || YoutubePlayManager.getInstance().isPip()) {
            hideDanmaku();
        } else {
            if (isPlaying()) {
                showDanmaku();
            } else {
                hideDanmaku();
            }
        }
    }

    public void setItemId(String itemId) {
        // TextUtils.equals counts two nulls as equal, so setting null twice does not release or
        // restart.
        boolean itemChanged = !TextUtils.equals(this.itemId, itemId);
        if (itemChanged) {
            releasePresenter();
        }
        this.itemId = itemId;
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "setItemId 1:" + itemId);
        // A live presenter reaches this point only when the id is unchanged, because a change
        // released it above.
        if (presenter != null) {
            if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "setItemId 2:" + itemId);
            presenter.setItemId(this.itemId);
        }
        if (itemChanged) {
            // startDanmaku builds a fresh presenter for the new id, or first attaches listeners,
            // which does the same.
            startDanmaku();
        }
    }

    public void setInputEnabled(boolean enable) {
        inputEnabled = enable;
        DanmakuReportPanel danmakuReportPanel = findController(DanmakuReportPanel.class);
        if (danmakuReportPanel != null) {
            danmakuReportPanel.setInputEnabled(inputEnabled);
        }
    }

    @Override
    public void onSourceChanged(VideoSource videoSource) {
        super.onSourceChanged(videoSource);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onBindSource");
        // The presenter is released on every source change, even when the item id stays the same;
        // later calls such as onProgress or startDanmaku create it again.
        releasePresenter();
        if (videoSource != null) {
            // The item id is read from the source's business info under item_id, and only a
            // different id triggers setItemId and its restart.
            String newItemId = videoSource.getBusinessInfo("item_id", String.class);
            if (!TextUtils.equals(itemId, newItemId)) {
                setItemId(newItemId);
            }
        }
    }

    @Override
    public View createView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.danmaku_video_controller, null);
        controllerView = rootView;
        danmakuView = rootView.findViewById(R.id.danmakuView);
        detailView = rootView.findViewById(R.id.danmakuDetailView);
        // The listener returns showDetail's result, which is false when suppressed, when the mode
        // is not 3, or for a HeaderDanmaku.
        danmakuView.setOnWeiboDanmakuClickListener((v) -> {
            return showDetail(v);
        });
        detailView.setOnReportClickListener((v) -> {
            showReportPopup(v);
        });
        if (canShowDanmaku()) {
            showDanmaku();
        } else {
            hideDanmaku();
        }
        // danmakuView was null before inflation, so earlier initPresenter calls did nothing and
        // the presenter is first created here.
        initPresenter();
        if (isPlaying()) {
            // When the player is already playing, the start runs 200 ms later through the root
            // view's handler.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDanmaku();
                }
            }, 200);
        }
        // Applies any padding stored before the view existed.
        setTopPadding(topPadding);
        return rootView;
    }

    private boolean showDetail(BaseDanmaku item) {
        if (suppressed) return false;
        if (mode != 3) return false;
        if (item instanceof HeaderDanmaku) return false;
        // The hide listener is called before the detail view appears.
        notifyHideListener();
        detailView.show(item);
        return true;
    }

    private void showReportPopup(BaseDanmaku item) {
        DanmakuReportPanel danmakuReportPanel = findController(DanmakuReportPanel.class);
        // The report panel is looked up among the player view's controllers and added only if
        // absent, so later reports reuse it.
        if (danmakuReportPanel == null) {
            danmakuReportPanel = new DanmakuReportPanel();
            textureView.getControllers().addController(danmakuReportPanel);
        }
        danmakuReportPanel.setInputEnabled(inputEnabled);
        danmakuReportPanel.show(item);
    }

    protected void notifyHideListener() {
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    public boolean isDetailShowing() {
        // False before createView, because detailView is still null then.
        return detailView != null && detailView.getVisibility() == View.VISIBLE;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void setTopPadding(int padding) {
        topPadding = padding;
        if (controllerView != null) {
            controllerView.setPadding(0, padding, 0, 0);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onContainerAttachToWindow");
        initListeners();
    }

    @Override
    public void attach(VideoPlayerView videoPlayerView) {
        super.attach(videoPlayerView);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onAttachToContainer");
        initListeners();
    }

    private void initListeners() {
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "initListeners");
        // The log above runs on both attach callbacks; only the first call after a release gets
        // past this check.
        if (listenersAttached) return;
        listenersAttached = true;
        // A view paused by releaseListeners is resumed on reattach, but only once it reports
        // itself prepared.
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "danmakuView.resume()");
            danmakuView.resume();
        }
        initPresenter();
        // The delayed restart needs the view's handler, so it is scheduled only when the view
        // exists, 200 ms after attach.
        if (isPlaying() && danmakuView != null) {
            if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "presenter post start");
            danmakuView.postDelayed(() -> {
                restartDanmaku();
            }, 200);
        }
        showView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_POST_DANMAKU");
        filter.addAction("ACTION_POST_FAILED");
        filter.addAction("ACTION_DANMAKU_START");
        // LocalBroadcastManager delivers only broadcasts sent inside this process to
        // startReceiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(startReceiver, filter);
        MainThreadBus.getInstance().register(this);
        // settingListener is a field so that the same instance can be removed in releaseListeners.
        DanmakuUtils.addSwitchListener(settingListener);
    }

    private void restartDanmaku() {
        startDanmaku();
    }

    private final DanmakuUtils.SwitchListener settingListener = () -> {
        onDanmakuSettingChanged();
    };

    /**
     * Unlike canShowDanmaku, mode 1 gets no exception here, so a switch change during
     * picture-in-picture hides the overlay in every mode.
     */
    private void onDanmakuSettingChanged() {
        if (DanmakuUtils.isDanmakuSwitchOn()) {
            if (!YoutubePlayManager.getInstance().isPip()) {
                showDanmaku();
            } else {
                hideDanmaku();
            }
        } else {
            hideDanmaku();
        }
    }

    @Override
    public void detach() {
        super.detach();
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onDetachFromContainer");
        releaseListeners();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onContainerDetachFromWindow");
        releaseListeners();
    }

    private void releaseListeners() {
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onContainerDetachFromWindow");
        // Both detach callbacks reach this method, and the flag makes the second call return here.
        if (!listenersAttached) return;
        listenersAttached = false;
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
        // After this release, a reattach builds a new presenter in initListeners.
        releasePresenter();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(startReceiver);
        MainThreadBus.getInstance().unregister(this);
        DanmakuUtils.removeSwitchListener(settingListener);
    }

    /**
     * Elapsed realtime of the last start that the presenter reported as successful; pauseDanmaku
     * resets it to 0.
     */
    private long lastStartTime;

    private void startDanmaku() {
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "startDanmaku");
        // Without listeners the call attaches them and returns; initListeners then schedules the
        // delayed start itself if the player is playing.
        if (!listenersAttached) {
            initListeners();
            return;
        }
        VideoPlayer player = getSharedPlayer();
        initPresenter();
        if (presenter == null) {
            if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "presenter not inited");
            return;
        }
        if (player != null) {
            VideoSource source = player.getVideoSource();
            if (source != null) {
                // Broadcast before starting so the other controllers release their presenters;
                // this one keeps its own because the ids match.
                Intent intent = new Intent("ACTION_DANMAKU_START");
                intent.putExtra("EXTRAS_ID", instanceId);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                if (canShowDanmaku()) {
                    showDanmaku();
                } else {
                    hideDanmaku();
                }
                if (presenter == null) return;
                presenter.setItemId(itemId);
                uniqueId = source.getUniqueId();
                if (presenter == null) return;
                if (DanmakuLogger.debugEnabled) {
                    DanmakuLogger.log(logTag, "startDanmaku itemId:" + itemId + ", position:" + player.getPlaybackPosition());
                }
                // ignore restarts within 500 ms of the last successful start
                if (SystemClock.elapsedRealtime() - lastStartTime < 500) return;
                // Reached only when at least 500 ms have passed since the last successful start.
                // Example: with a success at 10,000 ms, a call at 10,300 ms stops at the check
                // above and one at 10,600 ms continues.
                presenter.setSpeed(player.getVolume(), player.getPlaybackPosition());
                boolean started = presenter.start(uniqueId, player.getPlaybackPosition());
                if (started) {
                    // Only a successful start sets the time, so a failed attempt can be retried at
                    // once.
                    lastStartTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    private boolean isDanmakuVisible() {
        if (controllerView == null) return false;
        // Alpha is the only visibility signal used here; the view's visibility flag is never
        // changed.
        return controllerView.getAlpha() > 0 ? true : false;
    }

    public void showDanmaku() {
        // The switch is checked first, so with the switch off this method never raises the alpha.
        if (!DanmakuUtils.isDanmakuSwitchOn()) return;
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "showDanmaku1");
        if (isDanmakuVisible()) return;
        if (controllerView != null) {
            if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "showDanmaku2");
            controllerView.setAlpha(baseAlpha);
        }
    }

    public void hideDanmaku() {
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "hideDanmaku1");
        if (!isDanmakuVisible()) return;
        if (controllerView != null) {
            if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "hideDanmaku2");
            controllerView.setAlpha(0);
        }
    }

    private void pauseDanmaku(long position) {
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "pauseDanmaku");
        if (presenter != null) {
            if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "pauseDanmaku2");
            // Clearing the start time lets the next startDanmaku pass the 500 ms check at once.
            lastStartTime = 0;
            presenter.pause(position);
        }
    }

    @Override
    public void onStarted(VideoPlayer player) {
        super.onStarted(player);
        // In picture-in-picture this direct show is skipped, but startDanmaku checks
        // canShowDanmaku again and may still show for mode 1.
        if (!YoutubePlayManager.getInstance().isPip()) {
            showDanmaku();
        }
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onStart");
        startDanmaku();
    }

    @Override
    public void onPaused(VideoPlayer player) {
        super.onPaused(player);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onPause");
        pauseDanmaku(player.getPlaybackPosition());
    }

    @Override
    public void onCompleted(VideoPlayer player) {
        super.onCompleted(player);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onStop");
        pauseDanmaku(player.getPlaybackPosition());
    }

    @Override
    public void onSizeChanged(VideoPlayer player, float oldSpeed, float newSpeed) {
        super.onSizeChanged(player, oldSpeed, newSpeed);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onSpeedChanged:" + newSpeed);
        if (presenter != null) {
            presenter.setSpeed(newSpeed, player.getPlaybackPosition());
        }
    }

    @Override
    public void onLoading(VideoPlayer player) {
        super.onLoading(player);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onSeekStart : ");
        if (presenter != null) {
            presenter.onSeekStart(player.getPlaybackPosition());
        }
    }

    @Override
    public void onSeekDone(VideoPlayer player, int startValue, int endValue) {
        super.onSeekDone(player, startValue, endValue);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onSeekComplete : " + endValue);
        if (presenter != null) {
            // The presenter moves to the seek's end value and is told whether the player is
            // prepared.
            presenter.seekTo(endValue, player.isPrepared());
        }
    }

    @Override
    public void onProgress(VideoPlayer player, int position, int duration) {
        super.onProgress(player, position, duration);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onProgressUpdate : " + position);
        // Progress ticks also recreate a presenter released by a source change once the view
        // exists; the presenter is fed only while the player is prepared.
        initPresenter();
        if (presenter != null && player.isPrepared()) {
            presenter.onProgress(position, true);
        }
    }

    @Override
    public void onBufferEnd(VideoPlayer player) {
        super.onBufferEnd(player);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onCompletion : ");
        pauseDanmaku(player.getPlaybackPosition());
    }

    @Override
    public void onReleased(VideoPlayer player) {
        super.onReleased(player);
        if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onRelease : ");
        pauseDanmaku(player.getPlaybackPosition());
    }

    private void initPresenter() {
        // Needs the inflated view, so it does nothing before createView. An existing presenter is
        // kept, and a new one copies the current itemId and uniqueId.
        if (presenter == null && danmakuView != null) {
            if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "initPresenter : ");
            presenter = new DanmakuPresenter(danmakuView, mode, this);
            presenter.setItemId(itemId);
            presenter.setVideoId(uniqueId);
        }
    }

    private void releasePresenter() {
        if (presenter != null) {
            presenter.release();
            // Setting the field to null lets the next initPresenter call build a fresh presenter.
            presenter = null;
        }
    }

    @Override
    public void onInfo(VideoPlayer player, int code, int param) {
        // Code 701 pauses at the current position; 702, 3 and 704 call startDanmaku, which the 500
        // ms check may skip. Other codes are ignored.
        switch (code) {
            case 701:
                if (DanmakuLogger.debugEnabled)
                    DanmakuLogger.log(logTag, "onInfo pause: " + code);
                pauseDanmaku(player.getPlaybackPosition());
                break;
            case 702:
            case 3:
            case 704:
                if (DanmakuLogger.debugEnabled) DanmakuLogger.log(logTag, "onInfo start: " + code);
                startDanmaku();
                break;
        }
    }

    public VideoPlayer getPlayer() {
        return getSharedPlayer();
    }

    /**
     * Only showDetail reads this flag.
     */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void setHideListener(OnHideListener l) {
        this.hideListener = l;
    }

    /**
     * Called just before the detail view is shown.
     */
    public interface OnHideListener {
        void onHide();
    }
}
