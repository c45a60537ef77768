/*
 * A search toolbar that inflates a rotating hint area and a follow button. requestSearchHint
 * fetches a search card through a weakly referenced target, which hands the card to
 * bindSearchCard. bindSearchCard loads hot words into the AutoScrollTextView and restarts its
 * rotation. Tapping a hint opens a page with the matching hot-word key. The follow button opens a
 * status page. Both taps carry the statistics bundle built from weiboContext. The scrolling flag
 * links startAutoScroll and stopAutoScroll so the rotation is posted only once.
 */
package com.weibo.planetvideo.account.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.feed.model.feedrecommend.SearchCardInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.SearchHotWord;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchToolbar extends FrameLayout implements View.OnClickListener, AutoScrollTextView.ItemClickListener {

    LinearLayout searchLayout;
    AutoScrollTextView hintView;
    ImageView followButton;

    /**
     * Kept in step by index: hotWords holds the shown text (tip + word) and hotWordKeys the bare
     * word. The hint view's click index is used to pick from hotWordKeys.
     */
    List<String> hotWords;
    List<String> hotWordKeys;
    /**
     * In seconds. A non-zero server interval replaces it.
     */
    int refreshSeconds = 10;
    /**
     * Set while rotation runs so startAutoScroll does not post the runnable a second time.
     */
    boolean scrolling = false;

    String selectedWord;

    StatisticsContext weiboContext;

    public SearchToolbar(Context context) {
        super(context);
        initViews();
    }

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SearchToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public StatisticsContext getWeiboContext() {
        return weiboContext;
    }

    public void setWeiboContext(StatisticsContext weiboContext) {
        this.weiboContext = weiboContext;
    }

    void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_search_toolbar, this);
        searchLayout = (LinearLayout) findViewById(R.id.lvSearch);
        hintView = (AutoScrollTextView) findViewById(R.id.tvSearchHint);
        hintView.setItemClickLisener(this);

        followButton = (ImageView) findViewById(R.id.home_add_follow);
        followButton.setOnClickListener(this);
    }

    public void setFollowVisible(boolean visible) {
        if (followButton != null) {
            followButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void bindSearchCard(SearchCardInfo search) {
        if (search == null)
            return;
        if (hotWordKeys == null)
            hotWordKeys = new ArrayList<>();
        if (hotWords == null)
            hotWords = new ArrayList<>();
        // Words are appended to any earlier lists, which are never cleared here, so repeated binds
        // add up.
        for (SearchHotWord word : search.getHotWords()) {
            hotWords.add(word.getTip() + word.getWord());
            hotWordKeys.add(word.getWord());
        }
        if (hotWords == null)
            return;
        if (hotWords.isEmpty())
            return;
        String firstHot = hotWords.get(0);
        if (hintView == null)
            return;
        // Stops first so the rotation restarts cleanly. The first word shows at once, and the hint
        // view gets this same list object.
        stopAutoScroll();
        hintView.setText(firstHot);
        hintView.setList(hotWords);

        int refreshSeconds = search.getRefreshInterval();
        // An interval of 0 keeps the previous value.
        if (refreshSeconds != 0) {
            this.refreshSeconds = refreshSeconds;
        }
        startAutoScroll();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_add_follow) {
            Bundle bundle = getStatisticsInfoArgs();
            // The statistics bundle plus a channel value tells the status page what to show.
            bundle.putString("channel", "recommend_people");
            PageNavigator.openStatusPage(bundle);
            UmengUtils.onEvent(PlanetApplication.getApp(), "10020");
        }
    }

    public Bundle getStatisticsInfoArgs() {
        // Without a context an empty bundle is returned. The statistics info is added only when
        // the context provides it.
        if (weiboContext == null)
            return new Bundle();
        StackStatisticsInfo stackStatisticsInfo = weiboContext.getFullStatisticsInfo();

        Bundle args = new Bundle();
        if (stackStatisticsInfo != null) {
            args.putSerializable("key_statisticsInfo", stackStatisticsInfo);
            LogUtils.d("lastStackStatisticsInfo", stackStatisticsInfo.getInfo().toString());
        }
        return args;
    }

    public void startAutoScroll() {
        if (hintView == null)
            return;
        if (scrolling)
            return;
        // Converts to milliseconds. The default 10 seconds becomes 10000.
        hintView.startScroll(refreshSeconds * 1000);
        scrolling = true;
    }

    public void stopAutoScroll() {
        if (hintView == null)
            return;
        scrolling = false;
        hintView.stopScroll();
    }

    @Override
    public void onItemClick(int index) {
        // If reading the key throws, for example because the index is out of range, the exception
        // is printed and no page opens.
        try {
            Bundle args = getStatisticsInfoArgs();
            // With no keys, the page opens with only the statistics arguments.
            if (this.hotWordKeys != null && !this.hotWordKeys.isEmpty()) {
                this.selectedWord = this.hotWordKeys.get(index);
                if (!TextUtils.isEmpty(this.selectedWord)) {
                    args.putString("key_search_hot_words", this.selectedWord);
                }
            }
            PageNavigator.openSettingsPage(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestSearchHint(String url) {
        ApiRequests.getSearchBar(this.weiboContext, url, new SearchCardTarget(this));
    }

    /**
     * Static nested class, so it holds no implicit reference to the toolbar. The toolbar is read
     * from the weak reference when the card arrives.
     */
    private static class SearchCardTarget extends MTarget<SearchCardInfo> {
        /**
         * The weak reference lets the toolbar be collected while a request is pending. If it is
         * gone, the card is dropped.
         */
        private WeakReference<SearchToolbar> toolbarRef;

        public SearchCardTarget(SearchToolbar toolbar)
        {
            toolbarRef = new WeakReference<>(toolbar);
        }
        /**
         * Expects the card under result.data and returns null for a null response.
         */
        protected SearchCardInfo parseSearchCard(JsonObject jsonResp, Type type, Gson gson) {
            if (jsonResp == null)
                return null;
            JsonElement result = jsonResp.get("result");
            JsonObject jo = result.getAsJsonObject();
            JsonElement data = jo.get("data");
            return gson.fromJson(data, SearchCardInfo.class);
        }

        public void handleSearchCard(SearchCardInfo searchCardInfo) {
            // Calls MTarget's onRequestSuccess directly, so it does not loop back through the
            // override below, then binds the card.
            super.onRequestSuccess(searchCardInfo);
            SearchToolbar toolbar = toolbarRef.get();
            if (toolbar != null)
                toolbar.bindSearchCard(searchCardInfo);
        }

        @Override
        protected SearchCardInfo getResponse(JsonObject jsonResp, Type type, Gson gson) {
            return parseSearchCard(jsonResp, type, gson);
        }

        @Override
        public void onRequestSuccess(SearchCardInfo t) {
            handleSearchCard(t);
        }
    }
}
