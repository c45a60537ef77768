/*
 * Binds one recommended playlist row: a title with its item count, a header that can be tapped to
 * route to a scheme URI, and a horizontal list of videos that open the video page when tapped. The
 * RecommendData passed to bind also holds scroll state. A scroll listener writes the first visible
 * item's position and left offset into it, and the next bind of the same data restores that spot,
 * so the list keeps its place after the row is recycled. The adapter and layout manager are
 * created once per holder and reused on every bind.
 */
package com.weibo.planetvideo.feed.view;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.adapter.AlbumAdapter;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.ArrayList;

public class AlbumHolder extends WeiboViewHolder {
    private TextView albumTitleView;
    private TextView albumCountView;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ViewGroup titleWrapper;

    public AlbumHolder(View view) {
        super(view);
        albumTitleView = (TextView) view.findViewById(R.id.album_title);
        albumCountView = (TextView) view.findViewById(R.id.album_count);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        titleWrapper = (ViewGroup) view.findViewById(R.id.vg_album_title_wrapper);
        layoutManager = new LinearLayoutManager(BaseApp.getApp());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so the horizontal list takes no part in the parent feed's
        // nested-scroll handling.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new AlbumAdapter(BaseApp.getApp());
    }

    public void bind(final RecommendData data, int position) {
        albumTitleView.setText(data.getPlaylistName());
        // The count is wrapped in parentheses; a total of 12 shows "(12)".
        albumCountView.setText("(" + data.getTotalCount() + ")");
        if (!TextUtils.isEmpty(data.getScheme())) {
            titleWrapper.setOnClickListener(v -> openScheme(data, v));
        } else {
            // The listener must be cleared because holders are reused; otherwise a row without a
            // scheme would keep the previous row's navigation.
            titleWrapper.setOnClickListener(null);
        }

        if (data.getVideoInfoList() != null) {
            adapter.setData(data.getVideoInfoList());
        } else {
            // An empty list instead of null clears videos left over from the previously bound row.
            adapter.setData(new ArrayList<>());
        }
        recyclerView.setAdapter(adapter);

        // setOnScrollListener replaces the single listener set by the previous bind, so offsets
        // are written only into the data bound now.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Child 0 is the leftmost laid-out item. Its left edge, which is negative when it
                // is partly scrolled off, and its adapter position are saved together so they can
                // be replayed as a pair.
                View topView = layoutManager.getChildAt(0);
                if (topView != null) {
                    data.lastOffset = topView.getLeft();
                    int position = layoutManager.getPosition(topView);
                    data.lastPosition = position;
                }
            }
        });
        // Replays the saved pair; position 3 with offset -40 puts item 3 forty pixels past the
        // left edge.
        layoutManager.scrollToPositionWithOffset(data.lastPosition, data.lastOffset);

        adapter.setOnItemClickListener((v, pos) -> onItemClick(v,pos));
    }

    private void openScheme(RecommendData data, View view) {
        Router.getInstance().build(Uri.parse(data.getScheme())).navigate(getWeiboContext());
    }

    private void onItemClick(View v, int pos){
        // pos comes from the adapter's click callback and is looked up in the adapter's current
        // data.
        VideoInfo videoInfo = adapter.getItem(pos);
        PageNavigator.openVideo(getWeiboContext(), videoInfo);
    }
}
