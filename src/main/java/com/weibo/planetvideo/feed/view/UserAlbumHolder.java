/*
 * Binds a feed row that pairs one author (avatar, name, intro, follow button) with a horizontal
 * strip of that author's videos. Each bind looks up its child views again and registers an
 * exposure listener on the parent container. It also builds a fresh DefaultAdapterManager, with a
 * VideoItemAdapter delegate and a new horizontal layout manager, for the strip. Tapping the avatar
 * opens the author's profile page, with the holder's statistics arguments attached.
 */
package com.weibo.planetvideo.feed.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.adapter2.VideoItemAdapter;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.pairs.NamedValue;
import com.weibo.planetvideo.widgets.FollowBtn;

import java.util.List;

public class UserAlbumHolder extends WeiboViewHolder {
    private View itemView;

    private ImageView avatarView;
    private TextView nameView;
    private TextView introView;
    private FollowBtn followBtn;
    private AppProvider weiboContext;
    private String sourceName;
    private DefaultAdapterManager adapter;
    private UserWithAlbumItemParent parentView;

    public UserAlbumHolder(View view, DefaultAdapterManager adapter, AppProvider weiboContext, String sourceName) {
        super(view);
        this.itemView = view;
        this.weiboContext = weiboContext;
        this.sourceName = sourceName;
        this.adapter = adapter;
    }

    public void bind(final RecommendData recommendData, int position) {
        avatarView = (ImageView) itemView.findViewById(R.id.iv_follow_avatar);
        nameView = (TextView) itemView.findViewById(R.id.tv_follow_name);
        introView = (TextView) itemView.findViewById(R.id.tv_follow_introduce);
        followBtn = (FollowBtn) itemView.findViewById(R.id.tv_follow_btn);
        parentView = (UserWithAlbumItemParent) itemView.findViewById(R.id.parent);
        // The exposure listener reports the row's RecommendData as its value and a string built
        // from the media IDs of its videos as its key.
        parentView.setExposureListener(new NamedValue() {
            @Override
            public Object getValue() {
                return getRecommendData();
            }

            public RecommendData getRecommendData() {
                return recommendData;
            }

            @Override
            public String getKey() {
                List<VideoInfo> videoInfoList = recommendData.getVideoInfoList();
                StringBuffer stringBuffer = new StringBuffer();
                // IDs are joined with no separator, so videos "a1" and "b2" give the key "a1b2"; a
                // null list gives an empty key.
                if (videoInfoList != null) {
                    for (VideoInfo videoInfo : videoInfoList) {
                        stringBuffer.append(videoInfo.getMediaId());
                    }
                }
                return stringBuffer.toString();
            }
        });
        UserInfo user = recommendData.getAuthor();
        // With no author, the avatar shows the default image, name and intro are cleared and the follow button is hidden.
        if (user != null) {
            // Visibility must be reset here because the no-author branch below hides the button,
            // and this holder may have been used for such a row.
            followBtn.setVisibility(View.VISIBLE);
            String userImg = user.getAvatar_hd();
            if (!TextUtils.isEmpty(userImg)) {
                avatarView.setTag(null);
                ImageLoader.with(BaseApp.getApp()).load(userImg)
                    .centerCrop().placeholder(R.drawable.login_head_log_out).into(avatarView);
            } else {
                // An empty avatar URL shows a static drawable instead of starting a load.
                avatarView.setImageResource(R.drawable.common_rec_loading_bg);
            }
            nameView.setText(user.getScreen_name());
            introView.setText(user.getDescription());
            // The button receives the user and the context so it can render its own follow state.
            followBtn.bind(user, getWeiboContext());
        } else {
            avatarView.setTag(null);
            avatarView.setImageResource(R.drawable.common_rec_loading_bg);
            nameView.setText(null);
            introView.setText(null);
            followBtn.setVisibility(View.GONE);
        }
        // The lambda captures this bind's data, so the profile that opens is the author of the row
        // now bound.
        avatarView.setOnClickListener(view -> openUserProfile(recommendData, view));

        // A new adapter manager on each bind means no video from an earlier row can remain, at the
        // cost of rebuilding the strip's adapter every time.
        DefaultAdapterManager defaultAdapterManager = new DefaultAdapterManager(getWeiboContext());
        defaultAdapterManager.addDelegate(new VideoItemAdapter(recommendData, weiboContext));
        // Videos are added only when the list is non-null and non-empty; otherwise the strip stays
        // empty.
        if (recommendData.getVideoInfoList() != null && recommendData.getVideoInfoList().size() > 0) {
            defaultAdapterManager.getEditor().addAll(recommendData.getVideoInfoList());
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BaseApp.getApp());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = this.itemView.findViewById(R.id.recyclerview_horizontal);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Both the strip's layout manager and its adapter are replaced on every bind.
        recyclerView.setAdapter(defaultAdapterManager.getAdapter());
    }

    private void openUserProfile(RecommendData recommendData, View view) {
        Bundle bundle = getStatisticsInfoArgs();
        // The author goes into the bundle under the key "user"; for a row without an author this
        // stores null.
        bundle.putSerializable("user", recommendData.getAuthor());
        PageNavigator.openUserProfilePage(bundle);
    }
}
