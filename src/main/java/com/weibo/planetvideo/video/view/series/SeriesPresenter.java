/*
 * Loads a video series through ApiRequests.getPlaySerialVideo and pushes it into a
 * SeriesContract.View2, then pages more items before or after it on request. The Bundle args given
 * at construction supply the playlist id, media id, mid, scene, order type and a fallback playlist
 * name. previousId and nextId from each response act as paging cursors. One loading flag, shared
 * by loadSeries and loadAdjacent, drops new requests while one is in flight, and both callbacks of
 * each request clear it. The full load also posts MainThreadBus events: an empty PlaylistData when
 * nothing came back, or a VideoSelectedEvent when no video was chosen yet.
 */
package com.weibo.planetvideo.video.view.series;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.BundleUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.video.event.PlaylistData;
import com.weibo.planetvideo.video.event.VideoSelectedEvent;
import com.weibo.planetvideo.video.model.SerialVideoResultData;
import com.weibo.planetvideo.video.model.SeriesVideoInfo;
import com.weibo.planetvideo.video.model.SeriesVideoItemInfo;

import java.util.ArrayList;

public class SeriesPresenter implements SeriesContract.Presenter {

    private StatisticsContext host;
    private SeriesContract.View2 view;
    private Bundle args;
    /**
     * Cursors start at -1; hasPrevious and hasNext count only values above 0, so a 0 or negative
     * id from the server ends paging in that direction.
     */
    private long previousId = -1;
    private long nextId = -1;
    /**
     * Sent with every request as order_type "1" when true and "2" when false.
     */
    private boolean ascending;
    private String lastId = "-1";
    private String lastPlaylistId = "-1";

    /**
     * Set only after a request passes validation and cleared in both success and failure, so an
     * early return never locks out later loads.
     */
    private boolean loading;

    public SeriesPresenter(StatisticsContext host, SeriesContract.View2 view, Bundle args) {
        this.host = host;
        this.view = view;
        this.args = args;

        // At this point ascending still holds its default false, so a view reading isAscending
        // inside setPresenter sees descending.
        this.view.setPresenter(this);

        // order type 2 means descending order, anything else ascending
        int orderType = BundleUtils.getInt(args, "order_type");
        if (orderType == 2) {
            ascending = false;
        } else {
            ascending = true;
        }

    }

    @Override
    public boolean hasPrevious() {
        return previousId > 0;
    }

    @Override
    public boolean hasNext() {
        return nextId > 0;
    }

    public void showView(boolean visible) {
        view.setVisible(visible);
    }

    /**
     * Needs a non-empty scene and either playlist_id or mid; otherwise it returns without a
     * request and without touching the view.
     */
    public void loadSeries(final boolean showToast) {
        if (loading) {
            return;
        }
        Bundle bundle = new Bundle();
        final String playlistId = args.getString("playlist_id");
        final String mediaId = args.getString("media_id");
        final String mid = args.getString("mid");
        String scene = args.getString("scene");
        if (TextUtils.isEmpty(playlistId) && TextUtils.isEmpty(mid)) {
            return;
        }
        if (TextUtils.isEmpty(scene)) {
            return;
        }
        loading = true;
        // The playlist id travels to the server as cluster_id.
        bundle.putString("cluster_id", playlistId);
        bundle.putString("media_id", mediaId);
        bundle.putString("mid", mid);
        bundle.putString("scene", scene);
        if (ascending) {
            bundle.putString("order_type", "1");
        } else {
            bundle.putString("order_type", "2");
        }
        ApiRequests.getPlaySerialVideo(host, bundle, new MTarget<SerialVideoResultData>() {
            @Override
            public void onRequestSuccess(SerialVideoResultData data) {
                handleResult(data);
            }

            // onRequestSuccess only delegates here, so the superclass success hook is invoked from
            // this method.
            public void handleResult(SerialVideoResultData data) {
                super.onRequestSuccess(data);
                loading = false;
                // With no items, the view is hidden and an empty PlaylistData is posted so
                // listeners drop any previous playlist.
                if (data == null || (data.seriesVideoInfo == null) || (data.seriesVideoInfo.data == null) || data.seriesVideoInfo.data.isEmpty()) {
                    showView(false);
                    PlaylistData playlistData = new PlaylistData(new ArrayList());
                    MainThreadBus.getInstance().post(playlistData);
                    return;
                } else {
                    showView(true);
                }

                // A full load replaces both cursors, unlike loadAdjacent, which moves only one.
                previousId = data.seriesVideoInfo.previousId;
                nextId = data.seriesVideoInfo.nextId;
                SeriesVideoInfo seriesVideoInfo = data.seriesVideoInfo;
                // Falls back to the playlist_name argument when the response carries no name.
                if (TextUtils.isEmpty(seriesVideoInfo.playListName)) {
                    seriesVideoInfo.playListName = args.getString("playlist_name");
                }
                view.setSeriesVideoView(seriesVideoInfo, mid, playlistId);
                String currentMediaId = mediaId;
                // nothing selected yet: select the first video of the series
                if (TextUtils.isEmpty(mid) && TextUtils.isEmpty(currentMediaId)) {
                    // get(0) cannot fail because the empty list was rejected above.
                    SeriesVideoItemInfo itemInfo = seriesVideoInfo.data.get(0);
                    if (itemInfo != null && itemInfo.getVideoInfo() != null) {
                        currentMediaId = itemInfo.getVideoInfo().getMediaIdStr();
                        VideoSelectedEvent videoSelectedEvent = new VideoSelectedEvent(itemInfo.getVideoInfo(), 1);
                        MainThreadBus.getInstance().post(videoSelectedEvent);
                    }
                }
                // Every item whose media id matches currentMediaId is marked through playItem, so
                // the current video is highlighted in the list.
                for (SeriesVideoItemInfo item : seriesVideoInfo.data) {
                    VideoInfo videoInfo = item.getVideoInfo();
                    if (videoInfo != null) {
                        if (TextUtils.equals(currentMediaId, videoInfo.getMediaIdStr())) {
                            playItem(item);
                        }
                    }
                }
                // The caller decides whether to show the order toast, which reports the order that
                // was just requested.
                if (showToast) {
                    if (ascending) {
                        ToastUtils.showShort("顺序播放已开启");
                    } else {
                        ToastUtils.showShort("倒序播放已开启");
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Failure clears loading, logs the exception and hides the series view.
                super.onFailure(e);
                loading = false;
                AppLog.logException(e);
                showView(false);
            }
        });
    }

    /**
     * Parses playlistId into a long and stamps it on every item's VideoInfo. An empty or
     * non-numeric id, such as "abc", leaves 0, while "123" gives 123. Items without a VideoInfo
     * are skipped.
     */
    protected void applyPlaylistId(SeriesVideoInfo seriesVideoInfo, String playlistId) {
        long playlist_id = 0;
        if (!TextUtils.isEmpty(playlistId)) {
            try {
                playlist_id = Long.parseLong(playlistId);
            } catch (NumberFormatException e) {
                AppLog.logException(e);
            }
        }
        for (SeriesVideoItemInfo item : seriesVideoInfo.data) {
            VideoInfo videoInfo = item.getVideoInfo();
            if (videoInfo != null) {
                videoInfo.setPlaylistId(playlist_id);
            }
        }
    }

    @Override
    public void loadAdjacent(final boolean next) {
        if (loading) {
            return;
        }
        Bundle bundle = new Bundle();
        final String playlistId = args.getString("playlist_id");
        String scene = args.getString("scene");
        if (TextUtils.isEmpty(playlistId)) {
            return;
        }
        if (TextUtils.isEmpty(scene)) {
            return;
        }
        loading = true;
        bundle.putString("cluster_id", playlistId);
        bundle.putString("scene", scene);
        if (next) {
            bundle.putString("next_id", "" + nextId);
        } else {
            bundle.putString("previous_id", "" + previousId);
        }
        if (ascending) {
            bundle.putString("order_type", "1");
        } else {
            bundle.putString("order_type", "2");
        }
        ApiRequests.getPlaySerialVideo(host, bundle, new MTarget<SerialVideoResultData>() {
            @Override
            public void onRequestSuccess(SerialVideoResultData data) {
                handleResult(data);
            }

            public void handleResult(SerialVideoResultData data) {
                super.onRequestSuccess(data);
                loading = false;
                // An empty page is ignored and leaves the cursor unchanged, so calling again
                // repeats the same request.
                if (data == null || (data.seriesVideoInfo == null) || (data.seriesVideoInfo.data == null) || data.seriesVideoInfo.data.isEmpty()) {
                    return;
                }
                // Only the cursor on the side just fetched moves. For example, after a next page
                // the previousId from the first load stays in place.
                if (next) {
                    nextId = data.seriesVideoInfo.nextId;
                } else {
                    previousId = data.seriesVideoInfo.previousId;
                }
                applyPlaylistId(data.seriesVideoInfo, playlistId);
                // Items get the playlist id first, then go to the view with next so it knows which
                // end to extend.
                view.setItems(data.seriesVideoInfo.data, next);
            }

            @Override
            public void onFailure(Exception e) {
                // Failure only clears loading; the view and cursors stay as they were.
                super.onFailure(e);
                loading = false;
            }
        });
    }

    /**
     * Highlights the item in the list view, passing false for isMainPlayer.
     */
    public void playItem(SeriesVideoItemInfo item) {
        view.updateItem(item, false);
    }

    /**
     * Only changes the order sent with later requests; it does not reload anything by itself.
     */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public boolean isAscending() {
        return ascending;
    }

    public boolean isLoading() {
        return loading;
    }
}
