/*
 * Picks the track to play from a list that the code treats as ordered from highest to lowest
 * quality: the first track that has play info and passes every limit wins, and the last one is the
 * fallback. Limits on fps, resolution and quality label come from the QualityConfig in PlayParams,
 * the network type and any quality the user picked; the on-screen size of the scene can narrow the
 * resolution further. Each decision is recorded in a SelectionState, and
 * PlayParams.userSelectedQuality is rewritten as a side effect of every selection that reaches
 * chooseTrack.
 */
package com.sina.weibo.player.play;

import android.text.TextUtils;

import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.QualityConfig;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.net.NetUtils2;
import com.sina.weibo.player.utils.DeviceInfo;
import com.sina.weibo.player.utils.Logger;

import java.util.List;

public class VideoTrackSelector {

    public static final String TAG = VideoTrackSelector.class.getSimpleName();

    public static VideoTrack selectTrack(List<VideoTrack> tracks, PlayParams playParams) {
        return selectTrackWithCondition(tracks, playParams, null);
    }

    /**
     * Returns null for null params or an empty list without touching PlayParams; otherwise a
     * caller-supplied outCondition receives the limits used.
     */
    public static VideoTrack selectTrackWithCondition(List<VideoTrack> tracks, PlayParams params,
                                                      SelectionState outCondition) {
        if (params == null || tracks == null || tracks.isEmpty()) {
            return null;
        }
        if (outCondition == null) {
            outCondition = new SelectionState();
        }
        final VideoTrack selected = chooseTrack(tracks, params, outCondition);
        updateUserSelectedQuality(selected, params, outCondition);
        return selected;
    }

    private static VideoTrack chooseTrack(List<VideoTrack> tracks, PlayParams params,
                                          SelectionState condition) {
        if (Logger.isEnabled()) {
            Logger.logVerbose(TAG, "candidates", formatTrackList(tracks));
        }
        final QualityConfig cfg = params.qualityConfig;
        if (cfg == null) {
            return null;
        }
        // 网络类型为2时视为Wifi
        final boolean onWifi = NetUtils2.getNetworkType() == 2;
        // The user's choice is read from PlayParamsHelper for the current network, not from
        // params.userSelectedQuality.
        final int userSelected = PlayParamsHelper.getSelectedQuality(onWifi);
        int fpsLimit = -1;
        int sceneLimit = -1;
        int qualityLimit;
        // A limit left at -1 disables the fps or resolution check.
        if (userSelected > 0) {
            if (cfg.enableSceneLimitOnUserSelected) {
                qualityLimit = onWifi ? cfg.qualityIndexLimitOnWifi : cfg.qualityIndexLimitOnNotWifi;
                // With a user choice and scene limits on, the index limit caps it: user 1080 with
                // a Wi-Fi limit of 720 gives 720; a limit of 0 keeps 1080.
                qualityLimit = qualityLimit > 0 ? Math.min(userSelected, qualityLimit) : userSelected;
                fpsLimit = onWifi ? cfg.fpsLimitOnWifi : cfg.fpsLimitOnNotWifi;
                sceneLimit = resolveSceneLimit(tracks, cfg, onWifi, params.scene, condition);
            } else {
                // Without scene limits only the user's label applies; fps and resolution stay
                // unchecked.
                qualityLimit = userSelected;
            }
        } else {
            fpsLimit = onWifi ? cfg.fpsLimitOnWifi : cfg.fpsLimitOnNotWifi;
            sceneLimit = resolveSceneLimit(tracks, cfg, onWifi, params.scene, condition);
            qualityLimit = onWifi ? cfg.qualityIndexLimitOnWifi : cfg.qualityIndexLimitOnNotWifi;
            // With no user choice and no index limit, the resolution cap doubles as the label cap:
            // a scene limit of 480 gives a quality limit of 480.
            qualityLimit = qualityLimit > 0 ? qualityLimit : sceneLimit;
        }

        condition.onWifi = onWifi;
        condition.userLimit = userSelected;
        condition.sceneLimit = sceneLimit;
        condition.fpsLimit = fpsLimit;
        condition.qualityLimit = qualityLimit;
        Logger.logDebug(TAG, "condition: " + condition);

        for (VideoTrack track : tracks) {
            // A limit at or below 0 skips the fps and resolution tests, but the quality label test
            // always applies.
            if (track != null && track.hasPlayInfo
                    && (fpsLimit <= 0 || track.fps <= fpsLimit)
                    && (sceneLimit <= 0 || track.resolution <= sceneLimit)
                    && track.qualityLabelInt <= qualityLimit) {
                Logger.logDebug(TAG, "select = " + track.qualityLabelInt);
                return track;
            }
        }
        // 前面条件都过不了，实在找不到track就给个最低的混过
        int lastIndex = tracks.size() - 1;
        VideoTrack selected = tracks.get(lastIndex);
        if (selected != null) {
            Logger.logDebug(TAG, "select lowest on failed. scene = " + selected.qualityLabelInt);
            return selected;
        }
        return null;
    }

    /**
     * 依据条件获取允许播放的最大清晰度
     * @param tracks    {VideoTrack}
     * @param cfg       {QualityConfig}
     * @param onWifi    Wifi环境
     * @param scene     场景
     * @param condition log被选清晰度的决定条件，无它用可忽略
     * @return          最大分辨率
     */
    private static int resolveSceneLimit(List<VideoTrack> tracks, QualityConfig cfg, boolean onWifi,
                                         String scene, SelectionState condition) {
        // Negative configured limits become 0, meaning no resolution cap.
        int sceneLimit = Math.max(0, onWifi ? cfg.sceneLimitOnWifi : cfg.sceneLimitOnNoWifi);
        if (cfg.enableViewSizeLimit) {
            int sizeLimit = getSceneSizeLimit(scene);
            if (sizeLimit > 0) {
                condition.viewSize = sizeLimit;
                condition.viewSizeThreshold = cfg.viewSizeThreshold;
                int expectQuality = findMatchingResolution(tracks, sizeLimit,
                        cfg.viewSizeThreshold);
                // The view-size match narrows a configured cap, and replaces it when the cap is 0.
                // A -1 match makes the result -1, which the filter in chooseTrack treats as no
                // cap.
                sceneLimit = sceneLimit > 0 ? Math.min(expectQuality, sceneLimit) : expectQuality;
            }
        }
        return sceneLimit;
    }

    /**
     * 获取场景最大尺寸
     * @return          最大尺寸
     */
    private static int getSceneSizeLimit(String scene) {
        // An empty scene counts as "default"; any name other than the four cases throws
        // IllegalArgumentException out of selectTrack.
        int sizeLimit;
        if (TextUtils.isEmpty(scene)) {
            scene = "default";
        }
        final int screenWidth = DeviceInfo.getScreenWidth();
        final int screenHeight = DeviceInfo.getScreenHeight();
        switch (scene) {
            case "fullscreen":
                sizeLimit = Math.min(screenWidth, screenHeight);
                break;
            case "default":
                int w = Math.min(screenWidth, screenHeight);
                // On a 1080 by 2340 screen: 1080 * 9 / 16.0 = 607.5, truncated to 607.
                sizeLimit = (int) (w * 9 / 16.0F);
                break;
            case "pip":
                // The smaller of the two dp sizes, so the 84 dp value in pixels.
                sizeLimit = Math.min(DeviceInfo.dipToPx(150.0F), DeviceInfo.dipToPx(84.0F));
                break;
            case "stream":
                w = Math.min(screenWidth, screenHeight);
                sizeLimit = (int) (w * 9 / 16.0F);
                break;
            default:
                throw new IllegalArgumentException("wrong scene:" + scene);
        }
        return sizeLimit;
    }

    /**
     * 依据阈值寻找对应的分辨率
     * @param tracks        {VideoTrack}
     * @param expect        期望的尺寸，单位px
     * @param factor        阈值，取值[0-1]
     * @return              期望的尺寸与找到的尺寸有偏差时，以阈值作为偏差的大小，看小的分辨率是否达到了该值
     */
    private static int findMatchingResolution(List<VideoTrack> tracks, int expect, float factor) {
        // Returns -1 when the list is empty, expect is not positive, or no case below matches.
        if (tracks != null && !tracks.isEmpty() && expect > 0) {
            final int expectValue = expect;
            final float simFactor = Math.max(0.0F, Math.min(1.0F, factor));
            final int size = tracks.size();
            VideoTrack trackCursor;
            int resolutionCursor;
            for (int i = 0; i < size; i++) {
                trackCursor = tracks.get(i);
                if (trackCursor != null) {
                    resolutionCursor = trackCursor.resolution;
                    // 期望值就是遍历值
                    if (expectValue == resolutionCursor) {
                        return resolutionCursor;
                    }
                    // 期望值大于最高
                    if (i == 0 && expectValue > resolutionCursor) {
                        return resolutionCursor;
                    }
                    // 期望值小于最低
                    if (i == size - 1 && expectValue < resolutionCursor) {
                        return resolutionCursor;
                    }
                    // 期望分辨率介于最高和最低之间，需确认哪个分辨率更接近
                    if (expectValue < resolutionCursor && i < size - 1) {
                        VideoTrack trackNext = tracks.get(i + 1);
                        int resolutionNext = trackNext != null ? trackNext.resolution : 0;
                        if (trackNext != null && expectValue > resolutionNext) {
                            // Between two neighbours, sim is where expect sits in the gap above
                            // the lower one. Tracks 1080, 720, 480 with expect 607 and factor 0.2:
                            // sim = (607 - 480) / 240 ≈ 0.53, so 720; expect 500 gives sim ≈ 0.08,
                            // so 480.
                            float delta = resolutionCursor - resolutionNext;
                            float sim = (expectValue - resolutionNext) / delta;
                            if (sim < simFactor) {
                                return resolutionNext;
                            } else {
                                return resolutionCursor;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * tryReuseSharedPlayer reads the value written here right after calling selectTrack.
     */
    private static void updateUserSelectedQuality(VideoTrack track, PlayParams params,
                                                  SelectionState condition) {
        // The chosen label is stored only when the user picked a quality and scene limits are off;
        // every other case stores 0, including a null track.
        if (condition.userLimit > 0) {
            // 用户选择了清晰度且处于场景限制模式下时，只记录0
            if (params.qualityConfig != null && params.qualityConfig.enableSceneLimitOnUserSelected) {
                params.userSelectedQuality = 0;
            } else {
                params.userSelectedQuality = track != null ? track.qualityLabelInt : 0;
            }
        } else {
            params.userSelectedQuality = 0;
        }
    }

    /**
     * 获取列表末尾（最低）的清晰度
     * @param tracks    {VideoTrack}
     * @return          列表中最后一个清晰度
     */
    public static VideoTrack getHighestTrack(List<VideoTrack> tracks) {
        // Returns the last element, or null for a null or empty list.
        if (tracks != null && !tracks.isEmpty()) {
            return tracks.get(tracks.size() - 1);
        }
        return null;
    }

    /**
     * 格式化清晰度列表
     *
     * @return 列表字符串
     */
    private static String formatTrackList(List<VideoTrack> tracks) {
        // Produces text such as "[1080, null, 480]"; chooseTrack calls it only when logging is
        // enabled.
        if (tracks == null || tracks.isEmpty()) {
            return null;
        }
        final int len = tracks.size();
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < len; i++) {
            VideoTrack track = tracks.get(i);
            text.append(track != null ? String.valueOf(track.qualityLabelInt) : "null");
            if (i < len - 1) {
                text.append(", ");
            }
        }
        text.append("]");
        return text.toString();
    }

    /**
     * Output of a selection, filled by chooseTrack and resolveSceneLimit and printed to the log;
     * viewSize and viewSizeThreshold stay 0 unless the view-size limit applied.
     */
    public static class SelectionState {
        public boolean onWifi;
        public int userLimit;
        public int fpsLimit;
        public int viewSize;
        public float viewSizeThreshold;
        public int sceneLimit;
        public int qualityLimit;

        @Override
        public String toString() {
            return "[" + (onWifi ? "wifi" : "mobile")
                    + ", userLimit=" + userLimit
                    + ", fpsLimit=" + fpsLimit
                    + ", viewSize=" + viewSize
                    + ", threshold=" + viewSizeThreshold
                    + ", sceneLimit=" + sceneLimit
                    + ", qualityLimit=" + qualityLimit
                    + "]";
        }
    }
}
