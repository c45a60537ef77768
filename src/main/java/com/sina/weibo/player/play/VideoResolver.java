/*
 * Turns a VideoSource into a track to play. resolveSource tries three sources in order: a manifest
 * from MpdLoader, then the track list from the registered callback, then the source's own path.
 * resolve runs that with PLAYBACK and writes the result back onto the source: its tracks, play
 * track, path and cache key. It then refreshes an anti-leech URL that is about to expire and
 * records timings in a ResolveInfo kept under "resolve_info". refreshUrl keeps the path, cache key
 * and play track in step and tells the callback.
 */
package com.sina.weibo.player.play;

import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.cache.CacheKeys;
import com.sina.weibo.player.dash.DashUtils;
import com.sina.weibo.player.dash.MpdLoader;
import com.sina.weibo.player.logger2.model.ResolveInfo;
import com.sina.weibo.player.model.MpdInfo;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.TaggedValue;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.utils.AntiLeechUtils;
import com.sina.weibo.player.utils.Logger;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class VideoResolver {
    private static final String TAG = VideoResolver.class.getSimpleName();

    public enum ResolveType {
        PLAYBACK, PREFETCH, DOWNLOAD
    }

    public static class ResolveResult implements Serializable {
        private static final long serialVersionUID = -5164521911157598335L;
        public int displayQuality;
        public VideoTrack playTrack;
        public List<VideoTrack> tracks;
    }

    public interface ResolverCallback {

        TaggedValue fetchResolveInfo(VideoSource source);

        List<VideoTrack> getTracks(VideoSource source);

        void onUrlRefreshed(VideoSource source, String path, String sspList);
    }

    /**
     * The ResolveInfo is attached to the source before resolving, so it stays there even when
     * resolving stops early, though its durations are then never filled in.
     */
    public static void resolve(VideoSource source) {
        if (source == null) {
            return;
        }
        ResolveInfo info = new ResolveInfo();
        source.putBusinessInfo("resolve_info", info);
        long s1 = System.nanoTime();
        ResolverCallback callback = PlayerManager.getInstance().getVideoResolver();
        TaggedValue tagged = callback != null ? callback.fetchResolveInfo(source) : null;

        ResolveResult resolveResult = resolveSource(ResolveType.PLAYBACK, source, tagged, info);
        if (resolveResult == null) {
            return;
        }

        VideoTrack track = resolveResult.playTrack;
        if (track == null) {
            return;
        }

        // On the plain-path fallback the tracks list is null, and it is set on the source as null.
        source.setTracks(resolveResult.tracks);
        source.setPlayTrack(track);

        String videoUrl = track.videoUrl;
        if (!TextUtils.isEmpty(videoUrl)) {
            source.setPath(videoUrl);
        } else {
            Logger.logDebug(source, "resolveVideoPath", "use original: " + videoUrl);
        }

        // The cache key is built from the unique id, the track URL and its resource type.
        // refreshUrl later rebuilds it from the same parts with the new URL.
        String cacheKey = CacheKeys.buildCacheKey(source.getUniqueId(), videoUrl, track.resourceType);
        Logger.logDebug(source, "resolveVideoPath", "generate cacheKey: " + cacheKey);
        source.setCacheKey(cacheKey);

        long s2 = System.nanoTime();

        if (AntiLeechUtils.isRemoteSource(source)) {
            if (AntiLeechUtils.isExpiringSoon(videoUrl)) {
                Logger.logDebug(source, "AntiLeech: expired, refresh url");
                String antiLeechUrl = AntiLeechUtils.resolveAntiLeechUrl(source);
                refreshUrl(antiLeechUrl, source, track.resourceType);
            }
        }

        // Nanoseconds are divided by 1,000,000 to give milliseconds. initDuration is measured from
        // the start, so it includes the anti-leech time.
        info.antileechDuration = (System.nanoTime() - s2) / 1000000L;

        info.initDuration = (System.nanoTime() - s1) / 1000000;
    }

    public static VideoResolver.ResolveResult resolveSource(VideoResolver.ResolveType type, VideoSource vs, TaggedValue info, ResolveInfo collector) {
        if (vs == null) {
            return null;
        }
        // A missing type defaults to PLAYBACK, and a missing collector is replaced by a fresh
        // ResolveInfo, because resolveManifest reads its error fields unconditionally.
        if (type == null) {
            type = VideoResolver.ResolveType.PLAYBACK;
        }
        if (collector == null) {
            collector = new ResolveInfo();
        }
        // Default play params are created with scene "default" so the manifest loader and track
        // selection always have params to read.
        if (vs.getPlayParams() == null) {
            vs.setPlayParams(PlayParamsHelper.createPlayParams("default"));
        }

        ResolveResult result = resolveManifest(type, vs, info, collector);
        // Any non-null result ends the search, even one whose playTrack is null, because
        // resolvePlayTrack returns a result whenever its list is non-empty.
        if (result != null) {
            return result;
        }
        ResolverCallback callback = PlayerManager.getInstance().getVideoResolver();
        if (callback != null) {
            result = resolvePlayTrack(type, callback.getTracks(vs), vs.getPlayParams());
            if (result != null) {
                return result;
            }
        }

        String path = vs.getPath();
        if (!TextUtils.isEmpty(path)) {
            result = new ResolveResult();
            // A path starting with "/" is treated as a local file and any other path as a URL.
            // displayQuality stays 0 and tracks stays null here.
            result.playTrack = new VideoTrack(path, path.startsWith("/") ? "local" : "url");
            return result;
        }

        return null;
    }

    private static ResolveResult resolveManifest(ResolveType type, VideoSource vs, TaggedValue detail, ResolveInfo vri) {
        MpdInfo mpd = MpdLoader.getInstance().resolve(type, detail, vs.getPlayParams(), vri);
        // The error is logged whenever the loader set a code, even if it still returned a
        // manifest.
        if (vri.manifestLoadErrorCode != 0) {
            Logger.logWarn(TAG, "resolve manifest error!", vri.manifestLoadErrorMsg + vri.manifestLoadErrorCode);
        }
        if (mpd == null) {
            return null;
        }
        String mpdContent = mpd.content;
        vs.putBusinessInfo("mpd_business_ui", DashUtils.getUiObject(mpdContent));
        PlayParams params = vs.getPlayParams();
        // A DASH manifest is used only when it has a local path. It then plays as a single
        // "dashMediaId" track, and the user-selected quality is reset to 0. A DASH manifest
        // without a local path, or any protocol other than dash and general, gives null so the
        // caller falls back.
        if ("dash".equals(mpd.protocol)) {
            String localPath = mpd.localPath;
            if (!TextUtils.isEmpty(localPath)) {
                ResolveResult result = new ResolveResult();
                result.playTrack = new VideoTrack(localPath, "dashMediaId");
                result.displayQuality = 0;
                if (params != null) {
                    params.userSelectedQuality = 0;
                }
                Logger.logDebug(TAG, "resolveManifest", "use mpd: " + localPath);
                return result;
            }
        }
        if ("general".equals(mpd.protocol) && !TextUtils.isEmpty(mpdContent)) {
            Logger.logDebug(TAG, "resolveManifest", "general manifest");
            List<VideoTrack> tracks = null;
            try {
                // A parse failure is swallowed, leaving tracks null, so resolvePlayTrack returns
                // null and resolveSource moves on to the callback's tracks.
                tracks = DashUtils.parseTrackList(mpdContent);
            } catch (Exception e) {}

            return resolvePlayTrack(type, tracks, params);
        }
        return null;
    }

    private static ResolveResult resolvePlayTrack(ResolveType type, List<VideoTrack> tracks, PlayParams params) {
        if (tracks == null || tracks.isEmpty()) {
            return null;
        }

        ResolveResult result = new ResolveResult();
        result.tracks = tracks;

        VideoTrack track = null;
        // A user-selected quality of -1 means no choice was made, and null params count as -1.
        // Otherwise the first track whose qualityLabelInt equals the choice is taken, and
        // VideoTrackSelector decides only when no track matches.
        int expectedQuality = params != null ? params.userSelectedQuality : -1;
        if (expectedQuality != -1) {
            for (VideoTrack vt : tracks) {
                if (vt != null && vt.qualityLabelInt == expectedQuality) {
                    track = vt;
                    break;
                }
            }
        }

        if (track != null) {
            Logger.logInfo(TAG, "user select: " + track.qualityLabelInt);
        } else {
            track = VideoTrackSelector.selectTrack(tracks, params);
        }
        // The display quality is the requested value, not the chosen track's quality. If 720 is
        // requested and only 480 and 1080 exist, the selector picks a track while the display
        // still shows 720.
        int displayQuality = params != null ? params.userSelectedQuality : -1;
        result.playTrack = track;
        result.displayQuality = displayQuality;

        if (track != null) {
            Logger.logDebug(TAG, "resolvePlayTrack", String.valueOf(type), "toPlay: " + track.qualityLabelInt, "display: " + displayQuality, track.videoUrl);
        }
        return result;
    }

    static void refreshUrl(String url, VideoSource vs, String ssp) {
        if (TextUtils.isEmpty(url) || vs == null) {
            return;
        }

        // An empty URL, a missing source or a URL equal to the current path leaves everything
        // untouched, and the callback is not notified.
        if (url.equals(vs.getPath())) {// has no change, ignore
            return;
        }

        vs.setPath(url);
        // The ssp argument takes the cache key's resource-type slot, which resolve fills from
        // track.resourceType.
        vs.setCacheKey(CacheKeys.buildCacheKey(vs.getUniqueId(), url, ssp));
        VideoTrack vt = vs.getPlayTrack();
        if (vt != null) {
            vt.videoUrl = url;
        }

        ResolverCallback callback = PlayerManager.getInstance().getVideoResolver();
        if (callback != null) {
            callback.onUrlRefreshed(vs, url, ssp);
        }
    }
}
