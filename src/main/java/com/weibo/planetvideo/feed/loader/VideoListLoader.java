/*
 * Pages a card container through ApiRequests.requestApi into a shared adapter, and ties auto
 * playback and video prefetching to the loaded list. Each request merges the extra JSON, the
 * paging state (cursor, page, since id), the extra arguments and the last response's ext into one
 * bundle. The response updates that paging state, notifies the CardListListener, and decides
 * through hasMore whether loadNextPage may run again. When auto play is enabled, playback is bound
 * and videoList is rebuilt after each render so prefetch can read it. setAdapterManager must be
 * called before loading.
 */
package com.weibo.planetvideo.feed.loader;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.card.CardList;
import com.weibo.planetvideo.card.CardListInfo;
import com.weibo.planetvideo.card.model.LargeVideoInfoCard;
import com.weibo.planetvideo.feed.cardlist.CardListListener;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;
import com.weibo.planetvideo.framework.utils.SettingsPrefs;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.utils.VideoPrefetcher;
import com.weibo.planetvideo.video.playback.PlaybackState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表加载器，负责分页加载和自动播放管理。
 */
public class VideoListLoader implements LifeCycleListener {
    private StatisticsContext host;
    private String containerId;
    private String containerType;
    private String extraJson;
    private boolean refreshOnLoad;
    private PullToRefreshView refreshLayout;

    private DefaultAdapterManager adapter;
    /**
     * 0 means no page key is sent; otherwise the page from the last response is sent.
     */
    private long page = 0;
    private long cursor = 0;
    /**
     * since_id from the last card list info; the value "-1" counts as no more data.
     */
    private String sinceId = "";
    /**
     * JSON text from the last response; its keys are merged into the next request's parameters
     * last, so they override earlier keys.
     */
    private String ext = "";
    private CardListInfo cardListInfo;
    /**
     * Gate for loadNextPage: cleared when a load starts and set only in onFinish when hasMore
     * holds, so a second loadNextPage before the first finishes does nothing.
     */
    private boolean hasNextPage;
    private Bundle extraArgs;
    private CardListListener listener;
    boolean loaded;
    /**
     * Videos in the adapter, rebuilt after each render when auto play is enabled; prefetch reads
     * from it.
     */
    public List<VideoInfo> videoList;

    public VideoListLoader(StatisticsContext host, PullToRefreshView refreshLayout, String containerId, String containerType, String extraJson, boolean refreshOnLoad) {
        this.host = host;
        this.refreshLayout = refreshLayout;
        this.containerId = containerId;
        this.containerType = containerType;
        this.extraJson = extraJson;
        this.refreshOnLoad = refreshOnLoad;
    }

    @Override
    public void refresh() {
        // Clearing hasNextPage blocks loadNextPage until this refresh finishes with more data.
        hasNextPage = false;
        resetPaging();
        loadPage(true);
    }

    @Override
    public void loadNextPage() {
        if (hasNextPage) {
            hasNextPage = false;
            loadPage(false);
        }
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager manager) {
        this.adapter = manager;
    }

    /**
     * The bundle is created even for a null argument; keys from later calls overwrite earlier keys
     * of the same name, and no method here removes them.
     */
    public void setExtraArgs(Bundle bundle) {
        if (extraArgs == null) {
            extraArgs = new Bundle();
        }

        if (bundle == null) {
            return;
        }

        extraArgs.putAll(bundle);
    }

    private Bundle ensureExtraArgs() {
        if (extraArgs == null) {
            extraArgs = new Bundle();
        }
        return extraArgs;
    }

    public void setListener(CardListListener listener) {
        this.listener = listener;
    }

    public void setHost(StatisticsContext host) {
        this.host = host;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    /**
     * bind=true resets, activates and binds PlaybackState on the list's RecyclerView unless
     * PlaybackState.disabled is set; bind=false deactivates it. In both cases nothing happens
     * unless auto play is enabled and the adapter already holds items.
     */
    public void updateAutoPlayback(boolean bind) {
        if (!isAutoPlayEnabled()) {
            return;
        }

        if (refreshLayout == null) {
            return;
        }

        if (adapter == null) {
            return;
        }

        AdapterManager.Editor editor = adapter.getEditor();
        if (editor == null) {
            return;
        }

        List itemList = editor.getItems();
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        RecyclerView recyclerView = refreshLayout.getRecyclerView();
        if (recyclerView == null) {
            return;
        }

        if (bind) {
            if (PlaybackState.disabled) {
                return;
            }
            PlaybackState.of(recyclerView).reset();
            PlaybackState.activate(recyclerView);
            PlaybackState.bind(recyclerView);
            AppLog.debug("auto_playback", this.getClass().getSimpleName() + ":" + "active and bind, isActive=" + bind);
        } else {
            PlaybackState.deactivate(recyclerView);
            AppLog.debug("auto_playback", this.getClass().getSimpleName() + ":" + "deactivate, isActive=" + bind);
        }
    }

    /**
     * Prefetches up to five videos starting at visiblePosition. Example: with 8 videos and
     * position 5, count = min(8 - 5, 5) = 3, so videos 5, 6 and 7 are sent; a position below 0 or
     * past the end does nothing.
     */
    public void prefetch(int visiblePosition) {
        if (videoList != null && !videoList.isEmpty()) {
            if (visiblePosition < 0) {
                return;
            }

            int size = videoList.size();
            if (size > 0 && visiblePosition < size) {
                int count = Math.min(size - visiblePosition, 5);
                List<VideoInfo> prefetchList = new ArrayList<>(count);

                for (int offset = 0; offset < count; ++offset) {
                    prefetchList.add(videoList.get(visiblePosition + offset));
                }

                Logger.logDebug(this, "prefetch: start = " + visiblePosition + ", size = " + count);
                PlayParams playParams = PlayParamsHelper.createPlayParams("default", "30000472");
                VideoPrefetcher.getInstance().prefetchVideos(prefetchList, playParams);
            }
        }
    }

    /**
     * Collects the VideoInfo of each LargeVideoInfoCard in adapter order and skips cards without
     * data; other item types are left out, so list indexes can differ from adapter positions.
     */
    public List<VideoInfo> getVideoList() {
        List<VideoInfo> videoList = new ArrayList<>();
        if (adapter == null) {
            return videoList;
        }

        List items = adapter.getEditor().getItems();
        for (Object item : items) {
            if (item instanceof LargeVideoInfoCard) {
                VideoInfo videoInfo = ((LargeVideoInfoCard)item).getData();
                if (videoInfo == null) {
                    continue;
                }
                videoList.add(videoInfo);
            }
        }
        return videoList;
    }

    /**
     * saveCache is passed as the target's third argument; refresh passes true and loadNextPage
     * passes false.
     */
    private void loadPage(boolean saveCache) {
        Bundle extraParam = null;
        try {
            if (!TextUtils.isEmpty(extraJson)) {
                extraParam = BundleJsonUtils.jsonToBundle(new JSONObject(extraJson));
            }
        } catch (JSONException exception) {
            // Malformed extraJson is logged and then treated as empty.
            exception.printStackTrace();
        }

        if (extraParam == null) {
            extraParam = new Bundle();
        }

        // Zero values and an empty since id are left out, so the first request after refresh
        // carries no paging keys and no ext.
        if (cursor > 0) {
            extraParam.putLong("cursor", cursor);
        }

        if (page > 0) {
            extraParam.putLong("page", page);
        }

        if (!TextUtils.isEmpty(sinceId)) {
            extraParam.putString("since_id", sinceId);
        }

        // The merge order sets precedence: extra args overwrite paging keys, and the previous
        // response's ext overwrites everything.
        extraParam.putAll(ensureExtraArgs());
        Bundle extBundle = getExtraBundle();
        if (extBundle != null) {
            extraParam.putAll(extBundle);
        }

        ApiRequests.requestApi(host, containerId, containerType, extraParam, new TransformedListTarget<CardList, List<CardItem>>(adapter, refreshLayout, saveCache) {
            List<CardItem> loadedItems = null;

            @Override
            public void render(List<CardItem> data) {
                renderCards(data);
            }

            @Override
            public List<CardItem> convert(CardList response) {
                return convertCardList(response);
            }

            public List<CardItem> convertCardList(CardList cardList) {
                if (cardList == null) {
                    loadedItems = null;
                    return null;
                }

                // With refreshOnLoad, the extra JSON is used until the first non-null response and
                // then dropped for all later requests, refreshes included.
                if (refreshOnLoad) {
                    extraJson = null;
                }

                if (listener != null) {
                    listener.showCardList(cardList);
                }

                // Paging state comes straight from the response; a cursor or page of 0 here keeps
                // that key out of the next request.
                cursor = cardList.next_cursor;
                page = cardList.page;
                ext = cardList.ext;
                if (cardList.cardListInfo != null) {
                    cardListInfo = cardList.cardListInfo;
                    if (listener != null) {
                        listener.showCardListInfo(cardListInfo);
                    }
                    // sinceId keeps the earlier value when the new info carries none.
                    if (cardListInfo != null
                            && !TextUtils.isEmpty(cardListInfo.sinceId)) {
                        sinceId = cardListInfo.sinceId;
                    }
                }

                loadedItems = cardList.data;
                return cardList.data;
            }

            @Override
            protected void updateView() {
                // After the base update, a null conversion result shows a load error on the first
                // page only if the list is empty, and a load-more error on later pages.
                super.updateView();
                if (loadedItems == null) {
                    if (isFirstPage) {
                        List list = adapter.getEditor().getItems();
                        if (list == null || list.size() <= 0) {
                            refreshView.setLoadError();
                        }
                    } else {
                        refreshView.showLoadMoreError();
                    }
                }
            }

            public void renderCards(List<CardItem> cardItems) {
                if (cardItems == null) {
                    return;
                }

                AdapterManager.Editor editor = adapter.getEditor();
                for (final CardItem cardItem : cardItems) {
                    if (cardItem == null) {
                        continue;
                    }

                    if (cardItem.data != null) {
                        adapter.getEditor().add(cardItem.data);
                    }
                }
                editor.notifyDataSetChanged();

                // 界面刷新完成后，处理自动播放
                if (isAutoPlayEnabled()) {
                    updateAutoPlayback(true);
                    loaded = true;
                    videoList = getVideoList();
                }
            }

            @Override
            public boolean hasMore() {
                // More data is assumed while cursor or page is positive, or since_id is set and is
                // not "-1"; because page comes from the response, a positive page alone keeps
                // paging on.
                return cursor > 0 || page > 0 || hasValidSinceId();
            }

            private boolean hasValidSinceId() {
                return !TextUtils.isEmpty(sinceId) && !TextUtils.equals(sinceId, "-1");
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                e.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (hasMore()) {
                    // This is the only place hasNextPage turns true, letting the next loadNextPage
                    // through.
                    hasNextPage = true;
                }
            }
        });
    }

    private boolean isAutoPlayEnabled() {
        // Auto play needs the key_auto_play_wifi setting (default true) and a host whose session
        // log holds one of the five listed ui codes.
        if (!SettingsPrefs.getBooleanPref("key_auto_play_wifi", true)) {
            return false;
        }

        if (host == null) {
            return false;
        } else if (host.getSessionLog() == null) {
            return false;
        } else if (host.getSessionLog().getUiCode() == null) {
            return false;
        } else {
            boolean isHome = "30000472".equals(host.getSessionLog().getUiCode());
            boolean isMore = "30000474".equals(host.getSessionLog().getUiCode());
            boolean isProfile = "30000501".equals(host.getSessionLog().getUiCode());
            boolean isSub = "10001100".equals(host.getSessionLog().getUiCode());
            boolean isCollect = "30000639".equals(host.getSessionLog().getUiCode());
            return isMore || isHome || isProfile || isSub || isCollect;
        }
    }

    /**
     * Parses ext into a bundle; any parse failure is logged and returns null, so nothing extra is
     * added.
     */
    private Bundle getExtraBundle() {
        if (!TextUtils.isEmpty(ext)) {
            try {
                return BundleJsonUtils.jsonToBundle(new JSONObject(ext));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Clears every paging key so the next request looks like a first load; extraArgs and extraJson
     * are kept.
     */
    private void resetPaging() {
        page = 0;
        cursor = 0;
        ext = "";
        sinceId = "";
    }
}
