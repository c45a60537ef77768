/*
 * Fills the recommendation list beside a video. refresh replaces the list with the video's author,
 * the video and a first batch of recommendations, and loadMore appends further pages. The server's
 * recomReq token from each response is stored and sent with the next loadMore together with a page
 * counter, so both are reset when the video changes. Only the refresh request is kept, so it can
 * be cancelled when a refresh restarts or a different video is set.
 */
package com.weibo.planetvideo.video.playlist;

import android.os.Bundle;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.PullRefreshTarget;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.feed.model.feedrecommend.FeedRecommendEntry;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayNextEntry;
import com.weibo.planetvideo.feed.model.feedrecommend.RecomTransData;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.impl.RequestCancelable;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.video.event.PlaylistData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CancellationException;

public class RecommendLoader {
    private Bundle arguments;
    private PullToRefreshRecyclerView recyclerView;
    /**
     * The next page for loadMore. It starts at 1 and advances only after a non-empty page is
     * rendered.
     */
    private int page = 1;
    /**
     * The token from the last response. It stays null until one arrives and is reset to null on a
     * video change.
     */
    private String recomReq;
    private VideoInfo videoInfo;
    private CardListAdapterManager adapterHolder;
    private StatisticsContext baseFragment;
    private RequestCancelable request;

    public RecommendLoader(PullToRefreshRecyclerView recyclerView, CardListAdapterManager adapterHolder,
                           Bundle arguments, StatisticsContext baseFragment) {
        this.recyclerView = recyclerView;
        this.arguments = arguments;
        this.adapterHolder = adapterHolder;
        this.baseFragment = baseFragment;
        videoInfo = (VideoInfo) arguments.getSerializable("video_info");
    }

    public void loadMore() {
        ApiRequests.getPlayNextRecommend(baseFragment, videoInfo.getMediaId(),
                recomReq, page, new TransformedListTarget<PlayNextEntry, ArrayList<RecommendData>>(adapterHolder, recyclerView, false) {
                    // Each loadMore creates a new target, so this starts false and an empty or
                    // null page reports no more data.
                    private boolean hasMoreData;

                    @Override
                    public void render(ArrayList<RecommendData> data) {
                        renderList((ArrayList) data);
                    }

                    @Override
                    public boolean hasMore() {
                        return hasMoreData;
                    }

                    @Override
                    public ArrayList<RecommendData> convert(PlayNextEntry data) {
                        return extractList(data);
                    }

                    public ArrayList<RecommendData> extractList(PlayNextEntry entry) {
                        if (entry.getRecomTransData() != null) {
                            // The token is updated even when the list itself turns out empty.
                            recomReq = entry.getRecomTransData().getRecomReq();
                        }
                        return entry.getRecommendDataList();
                    }

                    public void renderList(ArrayList<RecommendData> list) {
                        if (list == null || list.size() <= 0) {
                            return;
                        } else {
                            hasMoreData = true;
                        }
                        // Appends after the existing items; for example, page 2 rendering 10 items
                        // adds them at the end and moves page to 3.
                        adapterHolder.getEditor().addAll(list).notifyDataSetChanged();
                        page++;
                    }
                });
    }

    public void refresh() {
        // Captured so the posted PlaylistData names the video this refresh was made for, even if
        // videoInfo changes before the response arrives.
        final VideoInfo current = videoInfo;
        // A refresh still in flight is cancelled. onFailure ignores a CancellationException
        // instead of showing an error.
        if (request != null) {
            request.cancelRequest();
        }
        request = ApiRequests.getShowDetailExt(baseFragment, videoInfo,
                new PullRefreshTarget<ArrayList<FeedRecommendEntry>>(adapterHolder, recyclerView, true) {
                    private boolean hasMoreData;

                    @Override
                    public void onData(ArrayList<FeedRecommendEntry> feeds) {
                        handleList((ArrayList) feeds);
                    }

                    @Override
                    public boolean hasMore() {
                        return hasMoreData;
                    }

                    @Override
                    protected boolean checkEmpty(ArrayList<FeedRecommendEntry> data) {
                        return checkEmptyList((ArrayList) data);
                    }

                    public void handleList(ArrayList<FeedRecommendEntry> list) {
                        adapterHolder.getEditor().clear();
                        ArrayList<RecommendData> recomDataList = null;
                        RecomTransData recomTransData = null;
                        if (list != null) {
                            // Only the first entry is read, and its recommendation list and
                            // transfer data are taken together.
                            if (list.size() > 0 && list.get(0) != null
                                    && list.get(0).getRecom_item_list() != null) {
                                recomDataList = list.get(0).getRecom_item_list();
                                recomTransData = list.get(0).getRecomTransData();
                            }
                            if (recomTransData != null) {
                                recomReq = recomTransData.getRecomReq();
                            }
                        }

                        AdapterManager.Editor editor = adapterHolder.getEditor();
                        // Rows go in this order: author if present, the video, then a header and
                        // the recommendations. The header is "可能感兴趣的视频" for a video with a
                        // non-zero playlist id and "接下来播放" otherwise.
                        if (videoInfo.getAuthor() != null) {
                            editor.add(videoInfo.getAuthor());
                        }
                        editor.add(videoInfo);

                        if (recomDataList != null && recomDataList.size() > 0) {
                            // Posted on the main-thread bus only when there are recommendations.
                            MainThreadBus.getInstance().post(new PlaylistData(current, recomDataList));
                            hasMoreData = true;
                            editor.add(videoInfo.getPlaylistId() != 0 ? "可能感兴趣的视频" : "接下来播放").addAll(recomDataList);
                        }

                        editor.notifyDataSetChanged();
                        recyclerView.scrollToPositionSmooth(0);

                        // Logs a statistics event carrying the media id after each handled refresh
                        // result.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("VideoID", videoInfo.getMediaId() + "");
                        UmengUtils.onEvent(PlanetApplication.getApp(), "10013", map);
                    }


                    protected boolean checkEmptyList(ArrayList<FeedRecommendEntry> list) {
                        // An empty response still leaves the video and its author visible rather
                        // than a blank list.
                        boolean empty = list == null || list.size() == 0;
                        if (empty) {
                            ensureEmptyState();
                        }
                        return empty;
                    }

                    private void ensureEmptyState() {
                        // Runs only when the adapter has no items. In this path the video is added
                        // before the author.
                        if (adapterHolder.getEditor().getItems() == null
                                || (adapterHolder.getEditor().getItems().size() == 0 && videoInfo != null)) {
                            AdapterManager.Editor editor = adapterHolder.getEditor();
                            editor.add(videoInfo);
                            if (videoInfo.getAuthor() != null) {
                                editor.add(videoInfo.getAuthor());
                            }
                            editor.notifyDataSetChanged();
                            refreshView.setNormal();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        // A cancellation comes from a newer refresh or a video change, so it
                        // leaves the view as it is.
                        if (e instanceof CancellationException) {
                            return;
                        }
                        refreshView.setLoadError();
                    }

                });
    }

    public void updateArguments(Bundle arguments) {
        this.arguments = arguments;
        videoInfo = (VideoInfo) arguments.getSerializable("video_info");
        // Resets paging, so the next loadMore starts again at page 1.
        page = 1;
    }

    /** A request still running for another video is dropped, then this video is the current one. */
    public void setVideoInfo(VideoInfo videoInfo) {
        onVideoInfoChange(videoInfo);
        // Paging state resets when there was no video before or the media id differs. Setting the
        // same video keeps page and recomReq.
        if (this.videoInfo == null || videoInfo.getMediaId() != this.videoInfo.getMediaId()) {
            page = 1;
            recomReq = null;
        }
        this.videoInfo = videoInfo;
    }

    public void onVideoInfoChange(VideoInfo newInfo) {
        if (videoInfo == null) {
            return;
        }
        // The same media id means the running request still matches, so it is left to finish.
        if (newInfo.getMediaId() ==
                videoInfo.getMediaId()) {
            return;
        }
        if (request != null) {
            LogUtils.d("PlayListChain", String.format("onVideoInfoChange id -> %d title -> %s"
                    , videoInfo.getMediaId(), videoInfo.getTitle()));
            request.cancelRequest();
        }
    }
}
