/*
 * Builds the list of quality options for a video source, caches it on the source, and produces the
 * full and short display texts for each option. getQualityItems is the entry point. It reuses a
 * list stored in the source's business info under "quality_choices", refreshing only the auto
 * option's text. On a cache miss it calls collectQualityItems, which reads tracks from the player
 * for sources whose play track has resourceType "dashMediaId" and from the source otherwise. The
 * labels come from getDisplayText, getQualityTitle, getSimpleDisplayText and getQualityName, and
 * getSelectedQualityText matches the user's chosen quality against the list.
 */
package com.weibo.planetvideo.video.definition;

import android.content.res.Resources;
import android.text.TextUtils;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.system.PlanetApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QualityHelper {

    /**
     * Orders options by ascending displayIndex. A pair with a null element compares as equal, and
     * Collections.sort is stable, so equal items keep their input order.
     */
    private static final Comparator<QualityItem> qualityComparator = new Comparator<QualityItem>() {
        @Override
        public int compare(QualityItem q1, QualityItem q2) {
            if (q1 != null && q2 != null) {
                return q1.displayIndex - q2.displayIndex;
            }
            return 0;
        }
    };

    public static List<QualityItem> getQualityItems(VideoSource videoSource, VideoPlayer videoPlayer) {
        if (videoSource == null) {
            return null;
        }

        QualityChoices qualityChoices = videoSource.getBusinessInfo("quality_choices",
                QualityChoices.class);
        // A cache hit returns the stored list itself rather than a copy, so every caller shares
        // the same items and sees the text updates made below.
        if (qualityChoices != null && qualityChoices.items != null) {     // 解析过，缓存在videoSource里，直接使用
            // 自动清晰度的显示文字需要更新
            for (QualityItem item : qualityChoices.items) {
                // The auto option is identified by displayQuality 0. Its text includes the label
                // of the track playing now, which can change after caching, so only its texts are
                // rebuilt. The loop stops at the first match.
                if (item.displayQuality == 0) {
                    item.displayText = getDisplayText(videoSource, videoPlayer, item);
                    item.simpleDisplayText = getSimpleDisplayText(item);
                    break;
                }
            }
            return qualityChoices.items;
        }

        List<QualityItem> qualityItems = collectQualityItems(videoSource, videoPlayer);
        // Only a non-empty result is cached. collectQualityItems returns either null or a list of
        // at least two tracks plus the auto option, so a cached list holds at least three items.
        if (qualityItems != null && !qualityItems.isEmpty()) {
            qualityChoices = new QualityChoices();
            qualityChoices.items = qualityItems;
            videoSource.putBusinessInfo("quality_choices", qualityChoices);
        }
        return qualityItems;
    }

    /**
     * Unlike collectQualityItems, this adds no auto option, uses the title text directly, and
     * caches nothing. Null input gives null, and input with no usable tracks gives an empty list.
     */
    public static List<QualityItem> buildQualityItems(List<VideoTrack> tracks) {
        if (tracks == null) {
            return null;
        }
        List<QualityItem> items = new ArrayList<>(tracks.size());
        for (int i = 0; i < tracks.size(); i++) {
            VideoTrack track = tracks.get(i);
            // Null tracks and tracks whose qualityLabelInt is 0 are left out of the result.
            if (track == null || track.qualityLabelInt == 0) {
                continue;
            }
            QualityItem item = new QualityItem(track.qualityLabelInt, track);
            item.displayText = getQualityTitle(item);
            item.simpleDisplayText = getSimpleDisplayText(item);
            item.displayIcon = track.qualityIcon;
            // A negative qualityItemIndex falls back to the track's list position. For example,
            // indexes [2, -1, 0] give displayIndex [2, 1, 0], so after sorting the order is the
            // third, second, then first track.
            item.displayIndex = track.qualityItemIndex >= 0 ? track.qualityItemIndex : i;
            items.add(item);
        }
        Collections.sort(items, qualityComparator);
        return items;
    }

    /**
     * 根据播放轨道收集清晰度选项，选项多于一个时追加自动清晰度选项，否则返回null
     */
    private static List<QualityItem> collectQualityItems(VideoSource videoSource, VideoPlayer videoPlayer) {
        VideoTrack currentTrack = videoSource == null ? null : videoSource.getPlayTrack();
        if (currentTrack == null) {
            return null;
        }

        // For "dashMediaId" sources the choices come from the player's tracks rather than the
        // source's, so a null player or an empty track list yields null.
        if ("dashMediaId".equals(currentTrack.resourceType)) {
            List<VideoTrack> videoTracks = videoPlayer == null ? null : videoPlayer.getTracks();
            if (videoTracks != null && !videoTracks.isEmpty()) {
                List<QualityItem> items = new ArrayList<>(videoTracks.size());
                for (int i = 0; i < videoTracks.size(); i++) {
                    VideoTrack videoTrack = videoTracks.get(i);
                    if (videoTrack == null) {
                        continue;
                    }
                    QualityItem item = new QualityItem(videoTrack.qualityLabelInt, videoTrack);
                    item.displayText = getDisplayText(videoSource, videoPlayer, item);
                    item.simpleDisplayText = getSimpleDisplayText(item);
                    item.displayIcon = videoTrack.qualityIcon;
                    item.displayIndex = videoTrack.qualityItemIndex >= 0 ? videoTrack.qualityItemIndex : i;
                    items.add(item);
                }
                Collections.sort(items, qualityComparator);
                // A single option offers nothing to choose, so null is returned. Otherwise the
                // auto option is appended after sorting, which always places it last whatever its
                // displayIndex.
                if (items.size() > 1) {
                    QualityItem item = QualityItem.auto();
                    item.displayText = getDisplayText(videoSource, videoPlayer, item);
                    item.simpleDisplayText = getSimpleDisplayText(item);
                    items.add(item);
                    return items;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            // The non-DASH branch builds items the same way from the source's own tracks. Here an
            // empty track list also ends in null through the size check below.
            List<VideoTrack> videoTracks = videoSource.getTracks();
            if (videoTracks != null) {
                List<QualityItem> items = new ArrayList<>(videoTracks.size());
                for (int i = 0; i < videoTracks.size(); i++) {
                    VideoTrack videoTrack = videoTracks.get(i);
                    if (videoTrack == null) {
                        continue;
                    }
                    QualityItem item = new QualityItem(videoTrack.qualityLabelInt, videoTrack);
                    item.displayText = getDisplayText(videoSource, videoPlayer, item);
                    item.simpleDisplayText = getSimpleDisplayText(item);
                    item.displayIcon = videoTrack.qualityIcon;
                    item.displayIndex = videoTrack.qualityItemIndex >= 0 ? videoTrack.qualityItemIndex : i;
                    items.add(item);
                }
                Collections.sort(items, qualityComparator);
                if (items.size() > 1) {
                    QualityItem item = QualityItem.auto();
                    item.displayText = getDisplayText(videoSource, videoPlayer, item);
                    item.simpleDisplayText = getSimpleDisplayText(item);
                    items.add(item);
                    return items;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    // 获取当前播放的清晰度标签
    public static String getQualityLabel(VideoSource videoSource, VideoPlayer videoPlayer) {
        // Returns null when there is no play track, or when a DASH source has no current player
        // track. It returns "" when the label is empty, and otherwise the upper-cased label, such
        // as "720p" becoming "720P".
        VideoTrack currentTrack = videoSource == null ? null : videoSource.getPlayTrack();
        String tag = null;
        if (currentTrack != null) {
            if ("dashMediaId".equals(currentTrack.resourceType)) {
                VideoTrack trackAtDash = videoPlayer == null ? null : videoPlayer.getCurrentTrack();
                if (trackAtDash != null) {
                    tag = !TextUtils.isEmpty(trackAtDash.qualityLabel) ? trackAtDash.qualityLabel.toUpperCase() : "";
                }
            } else {
                tag = !TextUtils.isEmpty(currentTrack.qualityLabel) ? currentTrack.qualityLabel.toUpperCase() : "";
            }
        }
        return tag;
    }

    public static int getUserSelectedQuality(VideoSource videoSource, VideoPlayer videoPlayer) {
        PlayParams playParams = videoSource == null ? null : videoSource.getPlayParams();
        // -1 is returned when the source or its play parameters are missing.
        return playParams == null ? -1 : playParams.userSelectedQuality;
    }

    public static String getSelectedQualityText(VideoSource videoSource, VideoPlayer videoPlayer) {
        // This may parse and cache the options as a side effect of getQualityItems.
        List<QualityItem> qualityItems = getQualityItems(videoSource, videoPlayer);
        if (qualityItems != null) {
            int userSelectedQuality = getUserSelectedQuality(videoSource, videoPlayer);
            for (QualityItem item : qualityItems) {
                // The first option whose displayQuality equals the user's selection supplies the
                // short text. Null is returned when nothing matches or no options exist.
                if (item != null && item.displayQuality == userSelectedQuality) {
                    return item.simpleDisplayText;
                }
            }
        }
        return null;
    }

    // 清晰度选项的完整显示文字
    public static String getDisplayText(VideoSource videoSource, VideoPlayer videoPlayer, QualityItem item) {
        if (videoSource == null || item == null) {
            return null;
        }
        Resources resources = PlanetApplication.getApp().getResources();
        // For the auto option the text is the auto string followed by the current label in
        // parentheses, e.g. "<auto> (720P)". Without a label it is the bare auto string, and
        // without a play track it is null.
        if (item.displayQuality == 0) {
            String text = null;
            VideoTrack currentTrack = videoSource.getPlayTrack();
            if (currentTrack != null) {
                // As in getQualityLabel, DASH sources take the current label from the player and
                // other sources take it from the play track.
                if ("dashMediaId".equals(currentTrack.resourceType)) {
                    VideoTrack trackAtDash = videoPlayer == null ? null : videoPlayer.getCurrentTrack();
                    if (trackAtDash != null) {
                        text = trackAtDash.qualityLabel;
                    }
                } else {
                    text = currentTrack.qualityLabel;
                }
                if (!TextUtils.isEmpty(text)) {
                    return resources.getString(R.string.video_definition_auto_switch) + " (" + text.toUpperCase() + ")";
                } else {
                    return resources.getString(R.string.video_definition_auto_switch);
                }
            } else {
                return null;
            }
        } else {
            return getQualityTitle(item);
        }
    }

    /**
     * Callers must pass a non-null item, since it is dereferenced without a check. The result is
     * the quality name and the upper-cased label joined by a space. For example, a non-manifest
     * track with qualityLabelInt 720 and label "720p" gives "<hd string> 720P".
     */
    public static String getQualityTitle(QualityItem item) {
        String resolution = null;
        VideoTrack videoTrack = item.track;
        if (videoTrack != null) {
            String definition = videoTrack.qualityLabel;
            if (!TextUtils.isEmpty(definition)) {
                definition = definition.toUpperCase();
            } else {
                definition = "";
            }
            // Tracks from a manifest carry their own description, while other tracks get a name
            // mapped from qualityLabelInt.
            if (videoTrack.fromManifest) {
                resolution = videoTrack.qualityDesc;
            } else {
                resolution = getQualityName(videoTrack.qualityLabelInt);
            }
            return resolution + " " + definition;
        } else {
            return null;
        }
    }

    // 清晰度选项的简短显示文字
    public static String getSimpleDisplayText(QualityItem item) {
        if (item == null) {
            return null;
        }
        Resources resources = PlanetApplication.getApp().getResources();
        // The auto option's short text is just the auto string. Other options show only the
        // upper-cased label, or "" when the label is empty, and null when the item has no track.
        if (item.displayQuality == 0) {
            return resources.getString(R.string.video_definition_auto_switch);
        } else {
            VideoTrack videoTrack = item.track;
            if (videoTrack != null) {
                String definition = videoTrack.qualityLabel;
                if (!TextUtils.isEmpty(definition)) {
                    definition = definition.toUpperCase();
                } else {
                    definition = "";
                }
                return definition;
            } else {
                return null;
            }
        }
    }

    public static String getQualityName(int quality) {
        Resources resources = PlanetApplication.getApp().getResources();
        // Only 0, 360, 480, 720 and 1080 map to names. Any other value returns "".
        switch (quality) {
            case 0:
                return resources.getString(R.string.video_definition_auto_switch);
            case 360:
                return resources.getString(R.string.video_definition_fluent);
            case 480:
                return resources.getString(R.string.video_definition_sd);
            case 720:
                return resources.getString(R.string.video_definition_hd);
            case 1080:
                return resources.getString(R.string.video_definition_full_hd);
            default:
                return "";
        }
    }

    // 缓存清晰度选项用
    private static class QualityChoices implements Serializable {
        private static final long serialVersionUID = -5069451799134025055L;
        List<QualityItem> items;
    }
}
