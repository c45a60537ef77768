/*
 * Draws a red, full-size text overlay of playback diagnostics: protocol, resource type, selected
 * and playing quality, video size, decoder and any server-side debug entries. Player callbacks and
 * quality-menu events on the HttpClientHolder bus all write into one shared VideoDebugInfo and
 * then call showView, which rebuilds the text from it. hideView throws that object away, so the
 * values start over after every hide. The controller registers with the bus on attach and
 * unregisters on detach.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.play.VideoResolver2;
import com.sina.weibo.player.ui.VideoController;
import com.sina.weibo.player.utils.HttpClientHolder;
import com.weibo.planetvideo.video.definition.QualityHelper;
import com.weibo.planetvideo.video.definition.QualityItem;
import com.weibo.planetvideo.video.model.VideoDebugInfo;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugInfoController extends VideoController {

    /**
     * Holds the values that buildDebugText renders; hideView replaces it with a fresh instance, so
     * anything gathered before a hide is lost.
     */
    private VideoDebugInfo debugInfo = new VideoDebugInfo();
    private TextView debugText;

    @Override
    public View createView(Context context) {
        debugText = new TextView(context);
        debugText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        debugText.setTextColor(Color.RED);
        return debugText;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onRelease() {
        // Release reads protocol, type and selected quality from the source. The playing quality
        // is recomputed only for types other than "dashMediaId", so a DASH track keeps the label
        // stored by the last event.
        debugInfo.protocol = resolveProtocol();
        debugInfo.resourceType = resolveResourceType();
        debugInfo.selectedQuality = resolveSelectedQuality();

        if (!"dashMediaId".equals(debugInfo.resourceType)) {
            debugInfo.playingQuality = QualityHelper.getQualityLabel(getSource(), getSharedPlayer());
        }

        debugInfo.mpdDebugInfo = buildMpdDebugInfo();
        // Clearing the decoder makes the text show "unknown" after release.
        debugInfo.decoder = null;
        showView();
    }

    @Override
    public void onAttached() {
        // Registering lets handleQualityMenuClicked receive QualityItem events posted on this bus.
        HttpClientHolder.getBus().register(this);
    }

    @Override
    public void onDetached() {
        // Any exception from unregistering is swallowed, so the view is still hidden afterwards.
        try {
            HttpClientHolder.getBus().unregister(this);
        } catch (Exception e) {
        }

        hideView();
    }

    @Override
    public void onPrepared(VideoPlayer mp) {
        super.onPrepared(mp);
        showView();
    }

    @Override
    public void onStarted(VideoPlayer mp) {
        // Size, both quality labels and decoder name come from the started player that is passed
        // in, not from the shared player.
        debugInfo.resourceType = resolveResourceType();
        debugInfo.width = mp.getVideoWidth();
        debugInfo.height = mp.getVideoHeight();

        debugInfo.playingQuality = QualityHelper.getQualityLabel(getSource(), mp);
        debugInfo.selectedQuality = resolveSelectedQuality();
        debugInfo.decoder = mp.getPlayerName();
        showView();
    }

    @Override
    public void onInfo(VideoPlayer mp, int what, int extra) {
        // Info codes 3 and 704 both only refresh the decoder name; other codes leave the text
        // unchanged.
        if (what == 3) {
            debugInfo.decoder = mp.getPlayerName();
            showView();
        } else if (what == 704) {
            debugInfo.decoder = mp.getPlayerName();
            showView();
        }
    }

    @Override
    public void onTrackChanged(VideoPlayer mp, VideoTrack oldTrack, VideoTrack newTrack) {
        debugInfo.resourceType = resolveResourceType();
        debugInfo.width = mp.getVideoWidth();
        debugInfo.height = mp.getVideoHeight();

        debugInfo.playingQuality = QualityHelper.getQualityLabel(getSource(), mp);
        debugInfo.selectedQuality = resolveSelectedQuality();
        showView();
    }

    @Override
    public void onPlaying(VideoPlayer mp) {
        debugInfo.decoder = mp.getPlayerName();
        // The redraw is posted to the controller's handler instead of being done inline, so it
        // runs later from that handler's queue.
        handler.post(() -> refreshDebugText());
    }

    private void refreshDebugText() {
        showView();
    }

    @com.squareup.otto.Subscribe
    public void handleQualityMenuClicked(QualityItem qualityItem) {
        // The item's own fields are not used; the selection is read again through QualityHelper,
        // and a null event is ignored.
        if (qualityItem != null) {
            debugInfo.selectedQuality = resolveSelectedQuality();
            showView();
        }
    }

    @Override
    public void onBufferingUpdate(VideoPlayer mp, int percent, int position) {
        // Each buffering update recomputes the size and both quality labels and then redraws, so
        // the text follows changes made during playback.
        debugInfo.width = mp.getVideoWidth();
        debugInfo.height = mp.getVideoHeight();
        debugInfo.playingQuality = QualityHelper.getQualityLabel(getSource(), mp);
        debugInfo.selectedQuality = resolveSelectedQuality();
        showView();
    }

    @Override
    public void onCompleted(VideoPlayer mp) {
        hideView();
    }

    @Override
    public void showView() {
        super.showView();
        // The text is rebuilt from the current debugInfo on every show, which is why every update
        // path ends with this call.
        debugText.setText(buildDebugText());
    }

    @Override
    public void hideView() {
        // Replacing the object before hiding resets every field, so the next show starts from
        // empty values.
        debugInfo = new VideoDebugInfo();
        super.hideView();
    }

    /**
     * Maps the play track's type to a protocol name: exactly "dashMediaId" gives DASH, a
     * "general_" prefix gives General Manifest, and anything else gives Traditional. No source
     * gives an empty string, while no track or an empty type gives null, which String.format
     * prints as "null".
     */
    private String resolveProtocol() {
        VideoSource source = getSource();
        if (source == null) {
            return "";
        }

        VideoTrack track = source.getPlayTrack();
        String type = track != null ? track.resourceType : null;

        if (track == null || TextUtils.isEmpty(type)) {
            return null;
        }

        if ("dashMediaId".equals(type)) {
            return "DASH";
        } else if (type.startsWith("general_")) {
            return "General Manifest";
        } else {
            return "Traditional";
        }
    }

    private String resolveResourceType() {
        VideoSource source = getSource();
        // Falls back to an empty string when there is no source or no play track. A track whose
        // resourceType is null yields null, which the startsWith check below tolerates.
        String resourceType = (source != null ? source.getPlayTrack() : null) != null
                ? source.getPlayTrack().resourceType : "";

        // For DASH sources the player's current track carries the actual resource type
        if (resourceType != null && resourceType.startsWith("dashMediaId")) {
            VideoPlayer player = getSharedPlayer();
            VideoTrack currentTrack = player != null ? player.getCurrentTrack() : null;

            if (currentTrack != null) {
                resourceType = currentTrack.resourceType;
            }
        }

        return resourceType;
    }

    /**
     * Returns the short text of the item whose displayQuality equals the user-selected quality;
     * for example, a selected value of 2 matches the item with displayQuality 2. With no list or
     * no match, it falls back to QualityHelper's label for the source and player.
     */
    private String resolveSelectedQuality() {
        VideoSource source = getSource();
        VideoPlayer player = getSharedPlayer();

        List<QualityItem> items = QualityHelper.getQualityItems(source, player);
        final int quality = QualityHelper.getUserSelectedQuality(source, player);

        if (items != null) {
            for (QualityItem item : items) {
                if (item != null && item.displayQuality == quality) {
                    return item.simpleDisplayText;
                }
            }
        }

        return QualityHelper.getQualityLabel(source, player);
    }

    // Lists the "debug_info" entries of the play track's extension JSON as "key: value" lines
    private String buildMpdDebugInfo() {
        String result = null;
        // The track is resolved from the source by VideoResolver2 rather than taken from the
        // player.
        VideoTrack track = VideoResolver2.resolvePlayTrack(getSource());
        if (track != null && !TextUtils.isEmpty(track.extension)) {
            // Malformed extension JSON is swallowed and leaves the result null, so no debug line
            // is shown.
            try {
                JSONObject json = new JSONObject(track.extension);
                JSONObject debugJson = json.optJSONObject("debug_info");
                Iterator<String> keys = debugJson != null ? debugJson.keys() : null;

                if (keys != null) {
                    StringBuilder sb = new StringBuilder();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Empty keys and null values are skipped; for example,
                        // {"debug_info":{"a":1,"b":"x"}} yields the lines "a: 1" and "b: x".
                        if (!TextUtils.isEmpty(key)) {
                            Object value = debugJson.opt(key);
                            if (value != null) {
                                sb.append(key).append(": ").append(value).append("\n");
                            }
                        }
                    }
                    // Drops the newline after the last entry. An empty debug_info object leaves an
                    // empty string, not null.
                    int len = sb.length();
                    if (len > 0) {
                        sb.delete(len - 1, len);
                    }
                    result = sb.toString();
                }
            } catch (JSONException e) {
            }
        }

        return result;
    }

    private String buildDebugText() {
        // The local copy of the reference keeps every line on the same instance.
        VideoDebugInfo debugInfo = this.debugInfo;
        StringBuilder sb = new StringBuilder();

        // Builds up to four lines: protocol with resource type, selected quality with playing
        // quality and width x height, the decoder or "unknown" when it is empty, and the debug
        // block only when it is non-empty.
        sb.append(String.format("类型：%s（%s）\n", debugInfo.protocol, debugInfo.resourceType));
        sb.append(String.format("清晰度：%s（%s %dx%d）\n",
                debugInfo.selectedQuality, debugInfo.playingQuality, debugInfo.width, debugInfo.height));
        sb.append(String.format("解码器：%s\n",
                !TextUtils.isEmpty(debugInfo.decoder) ? debugInfo.decoder : "unknown"));

        if (!TextUtils.isEmpty(debugInfo.mpdDebugInfo)) {
            sb.append(String.format("前置接口debug信息：%s\n", debugInfo.mpdDebugInfo));
        }

        return sb.toString();
    }
}
