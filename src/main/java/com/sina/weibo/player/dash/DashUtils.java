/*
 * Parses the JSON stream descriptions used for DASH playback and turns them into sorted VideoTrack
 * lists. parseMediaList prepares a multi-item response: it turns relative expiry into absolute
 * time and tags each quality with its index. isValidItem is the filter DashMpdCache applies before
 * caching an item, and parseTrackList reads one item's details back with that same index.
 * Malformed JSON is rethrown unchecked through sneakyThrow in every parser except getUiObject,
 * which returns null. Track lists are ordered highest quality label first.
 */
package com.sina.weibo.player.dash;

import android.text.TextUtils;

import com.sina.weibo.player.cache.CacheManager;
import com.sina.weibo.player.model.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.streamadaptor.StreamTrack;

public class DashUtils {

    /**
     * Returns null for an empty string and the parsed object otherwise, even when it has no "list"
     * array; each item is modified in place.
     */
    public static JSONObject parseMediaList(String streamString, String mediaType) {
        JSONObject json;
        if (TextUtils.isEmpty(streamString)) {
            return null;
        }
        try {
            json = new JSONObject(streamString);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            int listSize = list.length();
            JSONObject item;
            int expireTime;
            JSONArray details;
            int detailSize;
            JSONObject detail;
            JSONObject dashMeta;
            try {
                for (int i = 0; i < listSize; ++i) {
                    item = list.optJSONObject(i);
                    if (item != null) {
                        expireTime = item.optInt("expire_time");
                        // expire_time arrives as seconds from now and is replaced by an absolute
                        // time in milliseconds: 3600 becomes the current time plus 3,600,000. A
                        // missing value reads as 0, so the item expires at the moment of parsing.
                        item.put("expire_time", System.currentTimeMillis() + expireTime * 1000);
                        if ("dash".equals(mediaType)) {
                            details = item.optJSONArray("details");
                            if (details == null) {
                                // This continue runs after expire_time was rewritten, so an item
                                // without details still gets its absolute expiry.
                                continue;
                            }
                            detailSize = details.length();
                            for (int j=0; j<detailSize;++j) {
                                detail = details.optJSONObject(j);
                                if (detail != null) {
                                    dashMeta = detail.optJSONObject("meta");
                                    if (dashMeta != null) {
                                        // Records each detail's position before any sorting, so a
                                        // quality can be traced back to its slot in the details
                                        // array.
                                        dashMeta.put("quality_item_index", j);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }
        return json;
    }

    /**
     * An item counts as valid only with a non-empty media_id and a non-empty details array;
     * DashMpdCache skips any other item.
     */
    public static boolean isValidItem(JSONObject item) {
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(item.optString("media_id"))) {
            return false;
        }
        JSONArray details = item.optJSONArray("details");
        if (details == null) {
            return false;
        }
        return details.length() != 0;
    }

    /**
     * Expects one item's JSON with a top-level "details" array. Returns null for an empty string
     * or for missing or empty details, and an empty list if every entry is null.
     */
    public static List<VideoTrack> parseTrackList(String streamString) {
        if (TextUtils.isEmpty(streamString)) {
            return null;
        }
        List<VideoTrack> result = null;
        try {
            JSONObject json = new JSONObject(streamString);
            JSONArray details = json.optJSONArray("details");
            if (details != null && details.length() > 0) {
                result = new ArrayList<>(details.length());
                int detailsSize = details.length();
                for (int i = 0; i < detailsSize; ++i) {
                    JSONObject detail = details.optJSONObject(i);
                    if (detail != null) {
                        VideoTrack videoTrack = new VideoTrack(detail);
                        // Stores the index from the unsorted array, matching the
                        // quality_item_index set by parseMediaList, before sorting reorders the
                        // list.
                        videoTrack.qualityItemIndex = i;
                        result.add(videoTrack);
                    }
                }
                if (!result.isEmpty()) {
                    Collections.sort(result, qualityComparator);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        return result;
    }


    /**
     * Unlike the other parsers, this one swallows malformed JSON and returns null, as it does for
     * a missing "ui" object.
     */
    public static JSONObject getUiObject(String streamString) {
        if (TextUtils.isEmpty(streamString)) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(streamString);
            return json.optJSONObject("ui");
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Orders by qualityLabelInt descending, e.g. 1080 sorts before 720 because 720 - 1080 is
     * negative; a null on either side compares equal.
     */
    public static final Comparator<VideoTrack> qualityComparator = new Comparator<VideoTrack>() {
        @Override
        public int compare(VideoTrack o1, VideoTrack o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }
            return o2.qualityLabelInt - o1.qualityLabelInt;
        }
    };

    /**
     * Wraps each stream track of the given type in a VideoTrack and sorts them highest quality
     * first; returns null rather than an empty list when the array is null or nothing matches.
     */
    public static List<VideoTrack> filterTracksByType(StreamTrack[] streamTracks, int desiredType) {
        if (streamTracks == null) {
            return null;
        }
        List<VideoTrack> videoTracks = null;
        for(StreamTrack streamTrack : streamTracks) {
            if(streamTrack.mTrackType == desiredType) {
                VideoTrack videoTrack = new VideoTrack(streamTrack);
                if(videoTracks == null) {
                    videoTracks = new ArrayList<>();
                }
                videoTracks.add(videoTrack);
            }
        }
        if(videoTracks != null) {
            Collections.sort(videoTracks, qualityComparator);
        }
        return videoTracks;
    }

    /**
     * Looks up the stream tracks cached for objectId through CacheManager and reports whether any
     * has track type 1; an empty id or no cached tracks gives false.
     */
    public static boolean hasVideoTrack(String objectId) {
        if(TextUtils.isEmpty(objectId)) {
            return false;
        }
        StreamTrack[] streamTracks = CacheManager.getInstance().getStreamTracks(objectId);
        if(streamTracks == null) {
            return false;
        }
        for(StreamTrack streamTrack : streamTracks) {
            if(streamTrack.mTrackType == 1) {
                return true;
            }
        }
        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown
        // unchanged while callers infer T as unchecked. The RuntimeException return type only lets
        // them write throw sneakyThrow(e), so the compiler sees that branch end.
        throw (T) thrown;
    }
}
