/*
 * Ordered series of videos that PlayListChain uses in series mode. setItems loads the entries as
 * type-0 items and setCurrent records the playing video. getNext, getPrevious and getUpcomingList
 * find that video by media id to return its neighbours and the entries after it.
 */
package com.weibo.planetvideo.video.playlist2;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.video.model.SeriesVideoItemInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SeriesPlaylist {
    private LinkedList<PlayListChain.PlayListItem> items = new LinkedList<>();

    private VideoInfo current;

    /**
     * Replaces all entries but keeps current; itemInfos must not be null.
     */
    public void setItems(List<SeriesVideoItemInfo> itemInfos) {
        items.clear();
        for (SeriesVideoItemInfo i : itemInfos) {
            items.add(new PlayListChain.PlayListItem(0, i.getVideoInfo()));
        }
    }

    public boolean containsVideo(VideoInfo target){
        // Matches by media id; a null target gives false.
        if (target == null) return false;
        for (PlayListChain.PlayListItem i : items) {
            if (i.getVideoInfo() != null && i.getVideoInfo().getMediaId() == target.getMediaId()) {
                return true;
            }
        }
        return false;
    }

    public void setCurrent(VideoInfo videoInfo){
        current = videoInfo;
    }

    public PlayListChain.PlayListItem getNext(){
        if (current == null) {
            return null;
        }
        // When current is absent, idx is -1, so a non-empty series returns its first entry.
        // Example: with three items and current at index 2, the result is null.
        int idx = indexOfCurrent(current);
        if (idx < items.size() - 1) {
            return items.get(idx + 1);
        }
        return null;
    }

    /**
     * Keeps scanning after a hit, so with duplicate media ids the last matching index wins;
     * returns -1 when nothing matches.
     */
    private int indexOfCurrent(VideoInfo current) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            PlayListChain.PlayListItem item = items.get(i);
            if (item != null && item.getVideoInfo() != null && item.getVideoInfo().getMediaId() == current.getMediaId()) {
                index = i;
            }
        }
        return index;
    }

    public PlayListChain.PlayListItem getPrevious(){
        if (current == null) {
            return null;
        }

        int idx = indexOfCurrent(current);
        // The first entry, or an absent current at -1, gives null.
        if (idx > 0){
            return items.get(idx - 1);
        }
        return null;
    }

    public boolean isEmpty(){
        return items.isEmpty();
    }

    public void clear(){
        items.clear();
        current = null;
    }

    /**
     * Builds a new list of up to 10 videos after current, skipping entries with no video. Here
     * current's position is its first match, whereas indexOfCurrent takes the last.
     */
    public List<VideoInfo> getUpcomingList(){
        List<VideoInfo> result = new ArrayList<>();
        if (current != null) {
            int currentIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                PlayListChain.PlayListItem item = items.get(i);
                if (item != null && item.getVideoInfo() != null && item.getVideoInfo().getMediaId() == current.getMediaId()) {
                    currentIndex = i;
                    break;
                }
            }
            if (currentIndex >= 0 && currentIndex < items.size() - 1) {
                for (PlayListChain.PlayListItem item : items.subList(currentIndex + 1, items.size())) {
                    if (item != null && item.getVideoInfo() != null) {
                        result.add(item.getVideoInfo());
                        if (result.size() == 10) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
}
