/*
 * Bridges the native DASH stream adaptor and the player's list of qualities. The constructor
 * registers three engine callbacks. A stream change rebuilds a sorted VideoTrack list and a map
 * from quality index to StreamTrack, then either pins the user's chosen quality or opens all
 * playable tracks. autoSelect lets VideoTrackSelector pick from that list when the engine asks. A
 * media change records which video track became active and notifies the host. switchTrack narrows
 * the adaptor's valid streams; after release it returns without doing anything.
 */
package com.sina.weibo.player.engine;

import android.util.SparseArray;

import com.sina.weibo.player.dash.DashUtils;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.play.VideoTrackSelector;
import com.sina.weibo.player.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.streamadaptor.StreamAdaptor;
import tv.danmaku.ijk.media.player.streamadaptor.StreamTrack;

public class DashTrackManager {

    /**
     * Tracks sorted by quality, rebuilt on each stream change. As a CopyOnWriteArrayList, an
     * iteration already in progress keeps its snapshot even if the list is cleared meanwhile.
     */
    private List<VideoTrack> videoTracks;
    /**
     * Maps each track's qualityItemIndex to the native StreamTrack it came from. switchTrack and
     * autoSelect use it to turn a VideoTrack back into the engine's object.
     */
    private SparseArray<StreamTrack> streamTrackMap;
    /**
     * The track the engine last reported as active through a media change, not the one requested
     * through switchTrack.
     */
    private VideoTrack selectedTrack;
    /**
     * The type-2 track from a stream change. It is kept outside videoTracks and the map, and it is
     * only replaced when a later stream change finds a new one; release does not clear it.
     */
    private VideoTrack dashTrack;

    private StreamAdaptor streamAdaptor;

    private IjkVideoPlayer host;

    /**
     * Field initialisers run before this body, so all three listener fields are already non-null
     * when they are registered with the player from initComponents.
     */
    public DashTrackManager(IjkVideoPlayer host) {
        this.host = host;
        IjkMediaPlayer mMediaPlayer = host.initComponents();
        mMediaPlayer.setOnStreamChangeListener(streamChangeListener);
        mMediaPlayer.setOnDashMediaChangedListener(dashMediaChangedListener);
        mMediaPlayer.addDashTrackSelector(trackSelector);
    }

    private IMediaPlayer.OnStreamChangeListener streamChangeListener = new IMediaPlayer.OnStreamChangeListener() {

        @Override
        public void OnStreamChange(IMediaPlayer mp, long addr) {

            Logger.logVerbose(DashTrackManager.this, "OnStreamChange");
            // Wraps the native adaptor handle passed as addr; every later setValidStreams call
            // goes through this wrapper.
            streamAdaptor = new StreamAdaptor();
            streamAdaptor.mNativeAdaptorInst = addr;

            // The old list and map are dropped first. If obtainAllStreamTrack then returns null,
            // both stay null and switchTrack does nothing until the next stream change.
            if (videoTracks != null) {
                videoTracks.clear();
                videoTracks = null;
            }
            if (streamTrackMap != null) {
                streamTrackMap.clear();
                streamTrackMap = null;
            }

            StreamTrack[] tracks = streamAdaptor.obtainAllStreamTrack();
            if (tracks != null) {
                List<VideoTrack> videoTrackList = new ArrayList<>(tracks.length);
                streamTrackMap = new SparseArray<>(tracks.length);
                for (StreamTrack track : tracks) {

                    if (track.mTrackType == 2) {
                        dashTrack = new VideoTrack(track);
                    }

                    // Only types 1 and 4 become selectable tracks, keyed by qualityItemIndex. A
                    // second track with the same index replaces the first in the map, but both
                    // remain in the list.
                    if (track != null && (track.mTrackType == 1 || track.mTrackType == 4)) {
                        VideoTrack videoTrack = new VideoTrack(track);
                        videoTrackList.add(videoTrack);
                        streamTrackMap.put(videoTrack.qualityItemIndex, track);
                    }
                }

                // The list is sorted before anything reads it, so the user-quality search below
                // and VideoTrackSelector both walk tracks in comparator order.
                Collections.sort(videoTrackList, DashUtils.qualityComparator);

                videoTracks = new CopyOnWriteArrayList<>(videoTrackList);

                VideoSource source = null;
                if (host != null) {
                    source = host.getVideoSource();
                }
                PlayParams playParams = source != null ? source.getPlayParams() : null;
                // A value above 0 pins the first track whose qualityLabelInt equals it; for
                // example, 720 picks the first track labelled 720. If nothing matches, switchTrack
                // is not called at all. Zero, a negative value or missing params open all playable
                // tracks instead.
                int userSelectedQuality = playParams != null ? playParams.userSelectedQuality : -1;
                if (userSelectedQuality > 0) {
                    for (VideoTrack track : videoTracks) {
                        if (track != null && track.qualityLabelInt == userSelectedQuality) {
                            switchTrack(track);
                            break;
                        }
                    }
                } else {
                    switchTrack(null); // auto select
                }
            }
        }
    };

    private IMediaPlayer.OnDashMediaChangedListener dashMediaChangedListener = new IMediaPlayer.OnDashMediaChangedListener() {

        @Override
        public void OnDashMediaChanged(IMediaPlayer mp, int mediaType, int bandwidthBps) {
            // Only mediaType 0 is handled. The bandwidthBps argument is matched against
            // track.index, and only type-1 tracks can match.
            if (mediaType == 0 && videoTracks != null && streamTrackMap != null) {
                VideoTrack selectedTrack = null;
                for (VideoTrack track : videoTracks) {
                    if (track != null && track.trackType == 1 && track.index == bandwidthBps) {
                        selectedTrack = track;
                        break;
                    }
                }
                if (selectedTrack != null) {
                    Logger.logVerbose(DashTrackManager.this, "OnDashMediaChanged", "index = " + bandwidthBps, "label = " + selectedTrack.qualityLabel);
                    // The old track is captured before it is overwritten, so the host event
                    // carries both the previous and the new selection. An index with no match
                    // changes nothing and sends no event.
                    VideoTrack oldTrack = DashTrackManager.this.selectedTrack;
                    DashTrackManager.this.selectedTrack = selectedTrack;
                    if (host != null) {
                        host.notifyPlayerEvent(16, oldTrack, selectedTrack);
                    }
                }
            }
        }
    };

    private IjkMediaPlayer.DashTrackSelector trackSelector = new IjkMediaPlayer.DashTrackSelector() {

        @Override
        public StreamTrack autoSelect() {
            // Uses the current list and the host's PlayParams. The selector fills SelectionState,
            // which is read only for the log string below.
            List<VideoTrack> tracks = getVideoTracks();
            VideoSource source = null;
            if (host != null) {
                source = host.getVideoSource();
            }
            PlayParams playParams = source != null ? source.getPlayParams() : null;
            VideoTrackSelector.SelectionState state = new VideoTrackSelector.SelectionState();
            VideoTrack next = VideoTrackSelector.selectTrackWithCondition(tracks, playParams, state);
            if (next != null) {
                // Maps the chosen VideoTrack back to the native track. If the map is null or lacks
                // that index, the engine receives null.
                StreamTrack selectedTrack = streamTrackMap != null ? streamTrackMap.get(next.qualityItemIndex) : null;
                if (selectedTrack != null) {
                    // When the native track carries an extension map, the selector's limits, view
                    // size and network type are attached under dash_select_log.
                    if (selectedTrack.mExtension != null) {
                        StringBuilder logBuilder = new StringBuilder();
                        logBuilder.append("sceneLimit:").append(state.sceneLimit);
                        logBuilder.append(",userSelectLimit:").append(state.userLimit);
                        logBuilder.append(",viewSize:").append(state.viewSize);
                        logBuilder.append(",viewSizeThreshold:").append(state.viewSizeThreshold);
                        logBuilder.append(",network:").append(state.onWifi ? "wifi" : "mobile");
                        selectedTrack.mExtension.put("dash_select_log", logBuilder.toString());
                    }
                }
                return selectedTrack;
            }
            return null;
        }
    };

    public List<VideoTrack> getVideoTracks() {
        return videoTracks;
    }

    public VideoTrack getSelectedTrack() {
        return selectedTrack;
    }

    public VideoTrack getDashTrack() {
        return dashTrack;
    }

    /**
     * A non-null track whose quality label is not -1 leaves exactly one valid stream. Null or a
     * label of -1 keeps every track with play info valid. Both paths return early until a stream
     * change has built the adaptor, the map and a non-empty list.
     */
    public void switchTrack(VideoTrack selectedTrack) {

        if (streamAdaptor == null || streamTrackMap == null) {
            return;
        }

        if (videoTracks == null || videoTracks.isEmpty()) {
            return;
        }

        if (selectedTrack != null && selectedTrack.qualityLabelInt != -1) {
            // 手动切换
            int index = -1;
            for (VideoTrack track : videoTracks) {
                // Matching is by qualityItemIndex, so the passed track need not be the same object
                // as the one in the list.
                if (track != null && selectedTrack.qualityItemIndex == track.qualityItemIndex) {
                    index = track.qualityItemIndex;
                    break;
                }
            }
            StreamTrack selectedStreamTrack = streamTrackMap.get(index);
            if (selectedStreamTrack != null) {
                Logger.logVerbose(DashTrackManager.this, "switchTrack", "label = " + selectedTrack.qualityLabel + ", qualityItemIndex = " + index);
                StreamTrack[] tracks = new StreamTrack[1];
                tracks[0] = selectedStreamTrack;
                streamAdaptor.setValidStreams(tracks);
            }
        } else {
            // 自动
            List<StreamTrack> streamTracks = new ArrayList<>(videoTracks.size());
            for (VideoTrack track : videoTracks) {
                // Tracks without play info are left out. If none have it, setValidStreams is
                // skipped and only the log line is written.
                if (track != null && track.hasPlayInfo) {
                    streamTracks.add(streamTrackMap.get(track.qualityItemIndex));
                }
            }
            if (!streamTracks.isEmpty()) {
                StreamTrack[] tracks = new StreamTrack[streamTracks.size()];
                streamTracks.toArray(tracks);
                streamAdaptor.setValidStreams(tracks);
            }
            Logger.logVerbose(DashTrackManager.this, "switchTrack", "auto");
        }
    }

    /**
     * Clears the state, so switchTrack afterwards returns early and the track getters return null;
     * getDashTrack still returns its last value.
     */
    public void release() {
        host = null;
        dashMediaChangedListener = null;
        streamChangeListener = null;
        trackSelector =null;
        streamAdaptor = null;
        selectedTrack = null;
        if (videoTracks != null) {
            videoTracks.clear();
            videoTracks = null;
        }
        if (streamTrackMap != null) {
            streamTrackMap.clear();
            streamTrackMap = null;
        }
    }
}
