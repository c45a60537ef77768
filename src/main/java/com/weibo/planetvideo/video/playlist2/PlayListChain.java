/*
 * Tracks next and previous navigation for a video player in two modes. In series mode every query
 * goes to a SeriesPlaylist. Otherwise a history list records the watched videos, and
 * updateRecommendList appends at most one pending recommended video after the current one.
 * setCurrent must run first, because setSeriesList and updateRecommendList do nothing until it has
 * activated the chain, and again after reset. Videos are matched by media id throughout.
 */
package com.weibo.planetvideo.video.playlist2;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.video.model.SeriesVideoItemInfo;

import java.util.LinkedList;
import java.util.List;

public class PlayListChain {
    /**
     * Watched videos in order; the last entry is either the current video or the recommendation
     * queued after it.
     */
    private LinkedList<PlayListItem> history = new LinkedList<>();

    private LinkedList<VideoInfo> recommendations = new LinkedList<>();

    private VideoInfo current;

    /**
     * True while navigation follows the series list instead of history.
     */
    private boolean inPlaylist;

    /**
     * Set by setCurrent and cleared by reset; setSeriesList and updateRecommendList are ignored
     * while it is false.
     */
    private boolean active;

    public static class PlayListItem {
        /**
         * Type 0 marks series entries built by SeriesPlaylist and type 1 marks history entries;
         * only type 0 lets getNext and getPrevious wrap around.
         */
        private int type;
        private VideoInfo videoInfo;

        public PlayListItem(int type, VideoInfo videoInfo) {
            this.type = type;
            this.videoInfo = videoInfo;
        }

        public int getType() {
            return type;
        }

        public VideoInfo getVideoInfo() {
            return videoInfo;
        }
    }

    private SeriesPlaylist seriesChain = new SeriesPlaylist();

    public void setSeriesList(List<SeriesVideoItemInfo> itemInfos){
        if (!active) {
            return;
        }
        // Switches to series mode and drops history and recommendations, so history mode later
        // restarts from the next setCurrent.
        inPlaylist = true;
        history.clear();
        recommendations.clear();
        seriesChain.setItems(itemInfos);
    }

    public void updateRecommendList(VideoInfo videoInfo, List<VideoInfo> list) {
        // Stale responses are dropped: the update applies only when videoInfo has the current
        // media id, the chain is active and it is not in series mode. list must hold at least one
        // entry.
        if (current == null) {
            return;
        }
        if (videoInfo.getMediaId() != current.getMediaId()) {
            LogUtils.debug("PlayListChain","!!!!!!!!!!!!!!!!!!!!!!!");
            return;
        }
        if (!active) {
            return;
        }
        if (inPlaylist) {
            return;
        }
        PlayListItem playListItem = null;
        try {
            // getLast throws on an empty history, and the catch leaves playListItem null.
            playListItem = history.getLast();
        } catch (Exception e) {
            e.printStackTrace();
        }

        VideoInfo info = list.get(0);
        // The first recommendation is already queued, so nothing changes.
        if (playListItem != null
                && playListItem.getVideoInfo().getMediaId() == info.getMediaId()) {
            return;
        }

        LogUtils.debug("PlayListChain", String.format("updateRecommendList id -> %d title -> %s", info.getMediaId(), info.getTitle()));
        // A recommendation queued by an earlier update is replaced. Example: history [A, B] with
        // current A and a new list starting with D becomes [A, D].
        if (playListItem != null
                && playListItem.getVideoInfo().getMediaId() != current.getMediaId()) {
            history.removeLast();
        }
        history.add(new PlayListItem(1, info));
        recommendations.clear();
        // The whole list is kept for getRecommendList.
        recommendations.addAll(list);
    }

    public void setCurrent(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        active = true;

        current = videoInfo;
        // 优先保持系列列表模式
        if (inPlaylist) {
            if (seriesChain.containsVideo(videoInfo)) {
                seriesChain.setCurrent(videoInfo);
                return;
            }
            // The video is outside the series, so control falls through to history handling.
            inPlaylist = false;
        } else {
            if (seriesChain.containsVideo(videoInfo)) {
                inPlaylist = true;
                seriesChain.setCurrent(videoInfo);
                return;
            }
            // While a series is loaded, a video with a non-zero playlist id enters series mode
            // even though it is not in the series.
            if (current != null
                    && current.getPlaylistId() != 0
                    && !seriesChain.isEmpty()) {
                inPlaylist = true;
            } else {
                inPlaylist = false;
            }
        }

        if (inPlaylist) {
            return;
        }

        // History update: an empty history starts with the current video, a last entry with a
        // different id is replaced by it, and a matching last entry is left as is. Example: [A, B]
        // with setCurrent(C) becomes [A, C], while setCurrent(B) keeps [A, B].
        PlayListItem playListItem = null;
        try {
            playListItem = history.getLast();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playListItem == null) {
            LogUtils.debug("PlayListChain", String.format("setCurrent0 id -> %d title -> %s", videoInfo.getMediaId(), videoInfo.getTitle()));
            history.add(new PlayListItem(1, current));
            return;
        }
        if (playListItem.getVideoInfo().getMediaId() != current.getMediaId()) {
            playListItem = history.removeLast();
            LogUtils.debug("PlayListChain", String.format("setCurrent1 id -> %d title -> %s", playListItem.getVideoInfo().getMediaId(), playListItem.getVideoInfo().getTitle()));
            history.add(new PlayListItem(1, current));
            LogUtils.debug("PlayListChain", String.format("setCurrent1 id -> %d title -> %s", videoInfo.getMediaId(), videoInfo.getTitle()));
            return;
        }
        LogUtils.debug("PlayListChain", "setCurrent2 last id == current id");
    }

    public PlayListItem getNext() {
        if (inPlaylist) {
            return seriesChain.getNext();
        }
        // Scans backwards for the entry matching current and returns the one after it; a trailing
        // type-0 match wraps to the head. Example: [A, B] returns B for current A and null for
        // current B. current must be non-null when history is non-empty.
        int index = history.size() - 1;
        while (index < history.size() && index >= 0) {
            PlayListItem item = history.get(index);
            if (item != null && item.getVideoInfo() != null && item.getVideoInfo().getMediaId() == current.getMediaId()) {
                if (index + 1 < history.size()) {
                    return history.get(index + 1);
                } else if (history.get(index).getType() == 0) {
                    return history.get(0);
                }
            }
            index--;
        }
        return null;
    }


    public PlayListItem getPrevious() {
        if (inPlaylist) {
            return seriesChain.getPrevious();
        }
        if (current == null) {
            return null;
        }
        // Mirrors getNext: returns the entry before the match, and a leading type-0 match wraps to
        // the tail. Example: [A, B] with current B returns A.
        int index = history.size() - 1;
        while (index < history.size() && index >= 0) {
            PlayListItem item = history.get(index);
            if (item != null && item.getVideoInfo() != null && item.getVideoInfo().getMediaId() == current.getMediaId()) {
                if (index - 1 >= 0) {
                    return history.get(index - 1);
                } else if (item.getType() == 0) {
                    return history.get(history.size() - 1);
                }
            }
            index--;
        }
        return null;
    }

    public List<VideoInfo> getRecommendList() {
        if (inPlaylist) {
            return seriesChain.getUpcomingList();
        } else {
            // Caps the result at 10 entries; it is either a subList view or the field itself, so
            // later changes to recommendations show through.
            return recommendations.size() > 10 ? recommendations.subList(0, 10) : recommendations;
        }
    }

    public boolean isPlaylistMode() {
        return inPlaylist;
    }

    public PlayListItem removeNext(){
        if (inPlaylist) {
            return null;
        }
        try {
            // Drops the last entry. If it was not current, the entry before it is removed too and
            // returned; otherwise null is returned. Example: [A, B] with current A removes both
            // and returns A. An empty history throws inside the try and yields null.
            PlayListItem item = history.removeLast();
            LogUtils.debug("PlayListChain", String.format("removeNext0 id -> %d title -> %s", item.getVideoInfo().getMediaId(), item.getVideoInfo().getTitle()));
            if (current == null) {
                return item;
            }
            if (item.getVideoInfo().getMediaId() != current.getMediaId()) {
                PlayListItem item2 = history.removeLast();
                LogUtils.debug("PlayListChain", String.format("removeNext1 id -> %d title -> %s", item2.getVideoInfo().getMediaId(), item2.getVideoInfo().getTitle()));
                return item2;
            } else {
                LogUtils.debug("PlayListChain", "removeNext2 ");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clearing active makes setSeriesList and updateRecommendList no-ops until the next
     * setCurrent. Passing false keeps the loaded series, so a later setCurrent can re-enter series
     * mode.
     */
    public void reset(boolean clearSeries) {
        if (clearSeries) {
            seriesChain.clear();
        }
        history.clear();
        recommendations.clear();
        active = false;
        inPlaylist = false;
        current = null;
    }

    /**
     * Leaves series mode without touching history or current.
     */
    public void exitPlaylist(){
        inPlaylist = false;
        seriesChain.clear();
    }
}
