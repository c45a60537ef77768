/*
 * Describes one rendition (quality label, numeric rank, URL, transcode info) together with how
 * long it was validly played, and provides static helpers over lists of them. fromTrack builds an
 * entry from a VideoTrack, and merge folds a trace into one copied entry per quality label, sorted
 * by qualityLabelInt. toJson, toJsonArray, joinKeys and toKey turn entries into report forms, and
 * sumHighQualityDuration totals play time at rank 720 and above.
 */
package com.sina.weibo.player.logger2.model;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.monitor.TranscodeInfoReader;
import com.sina.weibo.player.model.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualityInfo {

    /**
     * Copies every field except lastUpdate, which starts at 0 in the copy; merge relies on this
     * copy so adding durations never changes the caller's entries.
     */
    public static QualityInfo copy(QualityInfo in) {
        if (in == null) {
            return null;
        }

        QualityInfo out = new QualityInfo();
        out.label = in.label;
        out.videoUrl = in.videoUrl;
        out.qualityLabel = in.qualityLabel;
        out.qualityLabelInt = in.qualityLabelInt;
        out.transcodeInfo = in.transcodeInfo;
        out.validDuration = in.validDuration;
        return out;
    }

    /**
     * validDuration and lastUpdate start at 0; the transcode text comes from TranscodeInfoReader.
     */
    public static QualityInfo fromTrack(VideoTrack track) {
        if (track == null) {
            return null;
        }

        QualityInfo qi = new QualityInfo();
        qi.qualityLabel = track.qualityLabel;
        qi.qualityLabelInt = track.qualityLabelInt;
        qi.label = track.label;
        qi.videoUrl = track.videoUrl;

        qi.transcodeInfo = TranscodeInfoReader.getTranscodeInfo(track);
        return qi;
    }

    /**
     * qualityLabelInt and lastUpdate are not written. transcodeInfo is parsed as JSON object text;
     * if parsing fails, the JSONException is swallowed, so the result keeps the keys put before it
     * and lacks transcode_info.
     */
    public static JSONObject toJson(QualityInfo qi) {
        if (qi == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("quality_label", qi.qualityLabel);
            info.put("label", qi.label);
            info.put("video_url", qi.videoUrl);
            info.put("valid_duration", qi.validDuration);
            if (qi.transcodeInfo != null) {
                JSONObject transcodeInfoJson = new JSONObject(qi.transcodeInfo);
                info.put("transcode_info", transcodeInfoJson);
            }
        } catch (JSONException ignored) {
        }
        return info;
    }

    public static String toKey(QualityInfo qi) {
        if (qi == null) {
            return null;
        }
        // Example: qualityLabel "720p" with validDuration 5000 gives "720p_5000"; a null label
        // gives "null_5000".
        return qi.qualityLabel + "_" + qi.validDuration;
    }

    /**
     * Two nulls count as the same quality; otherwise equality is by qualityLabel alone, so entries
     * with equal labels but a different qualityLabelInt or URL still match.
     */
    public static boolean isSameQuality(QualityInfo in, QualityInfo out) {
        if (in == out) {
            return true;
        }

        if (in == null || out == null) {
            return false;
        }

        return TextUtils.equals(in.qualityLabel, out.qualityLabel);
    }

    public static boolean matchesTrack(QualityInfo self, VideoTrack vt) {
        if (self == null || vt == null) {
            return false;
        }
        return TextUtils.equals(self.qualityLabel, vt.qualityLabel);
    }

    /**
     * Null entries are skipped rather than written as JSON null; an empty list gives an empty
     * array.
     */
    public static JSONArray toJsonArray(List<QualityInfo> list) {
        if (list == null) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (QualityInfo qi : list) {
            if (qi != null) {
                JSONObject info = toJson(qi);
                if (info != null) {
                    array.put(info);
                }
            }
        }

        return array;
    }

    /**
     * Keys are comma separated, with null entries written as "null", e.g. [720p/5000, null] gives
     * "720p_5000,null"; an empty list gives an empty string.
     */
    public static String joinKeys(List<QualityInfo> logs) {
        if (logs == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        int count = logs.size();

        for (int i = 0; i < count; i++) {
            QualityInfo l = logs.get(i);

            String key = toKey(l);
            if (key == null) {
                builder.append("null");
            } else {
                builder.append(key);
            }

            if (i < count - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    public static JSONArray mergeToJsonArray(List<QualityInfo> infos) {
        return toJsonArray(merge(infos));
    }

    // Sums the durations of entries with the same quality label, sorted by quality.
    public static List<QualityInfo> merge(List<QualityInfo> infos) {
        if (infos == null) {
            return null;
        }

        // Each first-seen entry is copied, and later durations are added to that copy, so the
        // caller's list is left untouched. Example: [720p 3000, 480p 2000, 720p 1000] with ranks
        // 720 and 480 gives [480p 2000, 720p 4000].
        List<QualityInfo> result = new ArrayList<>();
        for (QualityInfo info : infos) {
            if (info != null) {

                QualityInfo existed = null;
                // result already holds one entry per label, so at most one ex matches.
                for (QualityInfo ex : result) {
                    if (ex != null && isSameQuality(info, ex)) {
                        existed = ex;
                    }
                }

                if (existed == null) {
                    QualityInfo copy = copy(info);
                    if (copy != null) {
                        result.add(copy);
                    }
                } else {
                    existed.validDuration += info.validDuration;
                }
            }
        }

        // Collections.sort is stable, so entries sharing a qualityLabelInt keep their first-seen
        // order.
        Collections.sort(result, new Comparator<QualityInfo>() {
            @Override
            public int compare(QualityInfo lhs, QualityInfo rhs) {
                return compareQualityLabelInt(lhs, rhs);
            }

            public int compareQualityLabelInt(QualityInfo lhs, QualityInfo rhs) {
                long left = lhs.qualityLabelInt;
                long right = rhs.qualityLabelInt;
                // Ascending order: the lower qualityLabelInt comes first.
                return left < right ? -1 : left == right ? 0 : 1;
            }
        });

        return result;
    }

    /**
     * Adds the validDuration of entries whose qualityLabelInt is 720 or more, e.g. ranks 480/2000,
     * 720/3000 and 1080/1000 give 4000. A null list gives 0.
     */
    public static long sumHighQualityDuration(List<QualityInfo> infos) {
        long highQualityDuration = 0;
        if (infos != null) {
            for (QualityInfo info : infos) {
                int quality = info.qualityLabelInt;
                if (quality >= 720) {
                    highQualityDuration += info.validDuration;
                }
            }
        }
        return highQualityDuration;
    }

    public String label;
    public String videoUrl;
    /**
     * Compared by isSameQuality, matchesTrack and merge; qualityLabelInt serves only for ordering
     * in merge and the 720 threshold.
     */
    public String qualityLabel;
    public int qualityLabelInt;
    public String transcodeInfo;
    /**
     * Summed by merge and compared against other totals by DurationRule.
     */
    public long validDuration;
    /**
     * Not read or written by any method in this class, and not carried over by copy.
     */
    public long lastUpdate;

    @Override
    public String toString() {
        return "QualityInfo{" +
                "qualityLabel='" + qualityLabel + '\'' +
                ", validDuration=" + validDuration +
                '}';
    }
}
