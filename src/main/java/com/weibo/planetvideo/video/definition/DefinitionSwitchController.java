/*
 * Shows a full-size quality picker over the player and applies the chosen quality in one of two
 * ways: it switches the DASH track in place, or it stops playback with the new choice stored in
 * the play params. A pick goes to the screen-cast controller when that controller's view is
 * attached. Otherwise it is applied here and posted on the HttpClientHolder bus. An in-place
 * switch keeps the item in pendingItem and shows a switching tip, and onTrackChanged replaces that
 * tip with a success tip once the new track's quality label matches. Showing and hiding are
 * mirrored into AutoNextState and announced with a PlaceholderEvent.
 */
package com.weibo.planetvideo.video.definition;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.config2.FeatureManager;
import com.sina.weibo.player.logger2.RecorderRegistry;
import com.sina.weibo.player.logger2.model.TimeSpan;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.player.ui.VideoController;
import com.sina.weibo.player.utils.HttpClientHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.video.R;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.playback2.PlaybackUtils;
import com.weibo.planetvideo.video.screencast.ScreenCastConnectInfoController;

import java.util.ArrayList;
import java.util.List;

public class DefinitionSwitchController extends VideoController {

    private DefinitionSwitherBaseView switcherView;
    /**
     * Item whose in-place switch is still waiting for a matching track. It is set by
     * showSwitchingTip and cleared by showSwitchSuccess and by the completion, error and
     * buffer-end callbacks.
     */
    private QualityItem pendingItem = null;

    @Override
    public View createView(Context context) {
        switcherView = new DefinitionSwitherBaseView(context);
        // A click that reaches the overlay itself, rather than a list row, hides the picker at
        // once with no animation.
        switcherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
            }
        });
        switcherView.setTextColor(context.getResources().getColor(R.color.c_white));
        switcherView.setOnItemClickListener(new DefinitionSwitherBaseView.OnItemClickListener() {
            @Override
            public void onItemClick(QualityItem item) {
                ScreenCastConnectInfoController screenCastControl = findController(ScreenCastConnectInfoController.class);
                // While the cast view is attached, the local player is not switched and nothing is
                // posted on the bus; only the cast controller gets the item.
                if (screenCastControl != null && screenCastControl.isViewAttached()) {
                    screenCastControl.changeQuality(item);
                } else {
                    switchQuality(item);
                    HttpClientHolder.getBus().post(item);
                }
                hideAnimated();
            }

            @Override
            public void onCancel() {
                hideAnimated();
            }
        });
        return switcherView;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void showView() {
        super.showView();
        if (switcherView != null) {
            // The list is reloaded on every show, so the selected mark follows the current source
            // and player rather than the state from the last show.
            switcherView.setData(getSource(), getSharedPlayer());
            final boolean isLandscape = PlaybackUtils.isLandscape(getSharedPlayer());
            // Landscape gives a 250dp panel on the right at full height; portrait gives a
            // full-width sheet at the bottom.
            switcherView.setPanelRight(isLandscape);
        }

        // Subscribers on the main-thread bus can read this flag when the event arrives; hideView
        // clears it and posts the same event.
        AutoNextState.getInstance().isShowVideoQualityController = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }

    @Override
    public void hideView() {
        super.hideView();

        AutoNextState.getInstance().isShowVideoQualityController = false;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }

    @Override
    public void onCompleted(VideoPlayer player) {
        // Dropping the pending item here means a track change after completion shows no stale
        // success tip.
        pendingItem = null;
        if (!isReady()) {
            hideView();             // 播放结束时，隐藏清晰度选择器
        }
    }

    @Override
    public void onError(VideoPlayer player, int errorType, int businessCode, String errorMsg) {
        pendingItem = null;
        hideView();
    }

    @Override
    public void onBufferEnd(VideoPlayer player) {
        // Once buffering ends, the pending switch is forgotten, so a success tip appears only if
        // the matching track change arrives before then.
        pendingItem = null;
    }

    @Override
    public void onTrackChanged(VideoPlayer player, VideoTrack oldTrack, VideoTrack newTrack) {
        if (pendingItem != null) {
            if (newTrack != null) {
                // For example, if 720 is requested and the new track reports 480, no tip is shown
                // and pendingItem stays set, so a later matching change can still confirm it.
                if (newTrack.qualityLabelInt == pendingItem.displayQuality) {
                    showSwitchSuccess(pendingItem);
                }

                // The list is refreshed only while the view is attached, so the selected mark
                // moves to the new track.
                if (isViewAttached()) {
                    switcherView.setData(getSource(), getSharedPlayer());
                }
            }
        }
    }

    /**
     * Nothing happens when the item is null or the source has no play track. Otherwise the
     * preference is saved and the switch is recorded before either path runs.
     */
    public void switchQuality(QualityItem item) {
        VideoSource source = getSource();
        VideoTrack oldTrack = source != null ? source.getPlayTrack() : null;
        if (item != null && oldTrack != null) {
            final boolean isWifi = NetUtils.isWifi(BaseApp.getApp());
            // The preference is saved separately for Wi-Fi and for other networks, based on the
            // current connection.
            PlayParamsHelper.saveSelectedQuality(isWifi, item.displayQuality);

            RecorderRegistry.recordSwitchQuality(source);

            // Only DASH sources with the in-play switch feature enabled change track in place.
            // Every other case goes through switchNormally.
            if ("dashMediaId".equals(oldTrack.resourceType)) {
                // 播放过程中切换清晰度
                if (FeatureManager.getInstance().isFeatureEnabled("video_dash_abr_while_playing")) {
                    switchDashTrack(item);
                } else {
                    switchNormally(item);
                }
            } else {
                switchNormally(item);
            }
        }
    }

    private void switchDashTrack(QualityItem item) {
        VideoSource source = getSource();
        if (item == null || source == null) {
            return;
        }
        final VideoPlayer player = getSharedPlayer();
        if (player == null) {
            return;
        }
        final VideoTrack current = player.getCurrentTrack();
        if (current == null) {
            return;
        }

        PlayParams params = source.getPlayParams();
        if (params != null) {
            // The choice is stored in the play params on both the auto and the fixed-quality
            // paths.
            params.userSelectedQuality = item.displayQuality;
        }

        // A displayQuality of 0 is the auto item from QualityItem.auto(). Passing a null track
        // hands selection back to the player, with no tip and no pending item.
        if (item.displayQuality == 0) {
            // 自动清晰度
            player.selectTrack((VideoTrack) null);
        } else {
            showSwitchingTip(item);
            // For example, if the current track is 720 and 720 is picked, the switching tip is
            // followed at once by the success tip, which clears pendingItem and the switching
            // state.
            if (item.displayQuality == current.qualityLabelInt) {
                // 清晰度无变化
                showSwitchSuccess(item);
            } else {
                // An unprepared player is started first, before the new track is selected.
                if (!player.isPrepared()) {
                    player.start();
                }
                player.selectTrack(item.track);         // 播放过程中切换清晰度
            }
        }
    }

    private void showSwitchingTip(QualityItem item) {
        if (item == null) {
            return;
        }
        // The switching state and pendingItem are set before the empty-text return below. A blank
        // label therefore still tracks the switch, but it skips both the tip and the timing span.
        setSwitching(true);
        pendingItem = item;

        String displayText = item.simpleDisplayText;
        if (TextUtils.isEmpty(displayText)) {
            return;
        }
        Resources res = BaseApp.getApp().getResources();
        String message = res.getString(com.weibo.planetvideo.R.string.video_definition_switching, displayText);

        DefinitionStateView stateView = findController(DefinitionStateView.class);
        if (stateView != null) {
            // The switching tip passes 10 * 1000 = 10000 ms to showDelayed, while the success tip
            // passes 2000 ms.
            stateView.showDelayed(10 * 1000L);
            stateView.setStateText(highlightText(message, displayText));
        }

        VideoPlayer player = getSharedPlayer();
        if (player != null) {
            // Each switch appends an open TimeSpan to a list stored on the player under
            // "dash_switch_info". The list is created and stored the first time it is needed.
            List<TimeSpan> spans = player.getConfig("dash_switch_info", List.class);
            if (spans == null) {
                spans = new ArrayList<>();
                player.setOption("dash_switch_info", spans);
            }
            TimeSpan timeSpan = new TimeSpan();
            timeSpan.startTime = System.nanoTime();
            spans.add(timeSpan);
        }
    }

    private void showSwitchSuccess(QualityItem item) {
        if (item == null) {
            return;
        }
        setSwitching(false);
        pendingItem = null;

        String displayText = item.simpleDisplayText;
        if (TextUtils.isEmpty(displayText)) {
            return;
        }
        Resources res = BaseApp.getApp().getResources();
        String message = res.getString(com.weibo.planetvideo.R.string.video_definition_switch_success, displayText);

        DefinitionStateView stateView = findController(DefinitionStateView.class);
        if (stateView != null) {
            stateView.showDelayed(2 * 1000L);
            stateView.setStateText(highlightText(message, displayText));
        }

        VideoPlayer player = getSharedPlayer();
        if (player != null) {
            List<TimeSpan> spans = player.getConfig("dash_switch_info", List.class);
            TimeSpan span = null;
            // Only the newest span is closed. If the list is missing or empty, nothing is
            // recorded.
            if (spans != null && !spans.isEmpty()) {
                span = spans.get(spans.size() - 1);
            }
            if (span != null) {
                span.endTime = System.nanoTime();
                span.started = true;
            }
        }
    }

    /**
     * Colors the first occurrence of keyword in text. It returns null when either string is empty.
     * For example, with text "to 720P" and keyword "720P", the span covers indices 3 to 7.
     */
    private CharSequence highlightText(String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        int start = text.indexOf(keyword);
        int end = start + keyword.length();
        int color = BaseApp.getApp().getResources().getColor(R.color.c_ff595e);

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // INCLUSIVE_EXCLUSIVE means text inserted at the start of the range takes the color, and
        // text inserted at its end does not.
        spannable.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void switchNormally(QualityItem item) {
        VideoSource source = getSource();
        if (item == null || source == null) {
            return;
        }
        // Choosing auto on this path only stores the preference; the current playback keeps
        // running.
        if (item.displayQuality == 0) {
            PlayParams params = source.getPlayParams();
            if (params != null) {
                params.userSelectedQuality = item.displayQuality;
            }
        } else {
            setSwitching(true);
            VideoPlayer player = getSharedPlayer();
            if (player != null) {
                // The stop cause is set before release() and stopPlayback(), so the stop that
                // follows is tagged as a quality change.
                player.setOption("player_stop_cause", "stop_on_changing_definition");
                player.setVideoSize(8, 2);
            }

            PlayParams params = source.getPlayParams();
            if (params != null) params.userSelectedQuality = item.displayQuality;
            release();
            stopPlayback();
        }
    }
}
