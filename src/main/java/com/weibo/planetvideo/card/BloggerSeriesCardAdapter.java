/*
 * Binds a horizontal strip of blogger entries, each with a name, an avatar and a red unread badge.
 * The StatisticsContext passed to the constructor supplies the context used for inflation and the
 * statistics sent with navigation. On a tap, the card's common actions run first. Then the user's
 * own scheme is routed, or the profile page opens if the scheme is empty. Finally a positive
 * unread count is cleared on the model and the badge is hidden.
 */
package com.weibo.planetvideo.card;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.MultiBloggerSeriesCard;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.ArrayList;
import java.util.List;

public class BloggerSeriesCardAdapter extends RecyclerView.Adapter<BloggerSeriesCardAdapter.BloggerViewHolder> {

    private List<UserInfo> users;
    private BaseMultiItemStyle style;
    private MultiBloggerSeriesCard card;
    private LayoutInflater inflater;
    private float density;
    private StatisticsContext statisticsProvider;

    /**
     * The inflater and density both come from the provider's source context, so the provider and
     * its context must be available at construction.
     */
    public BloggerSeriesCardAdapter(StatisticsContext statisticsProvider) {
        this.statisticsProvider = statisticsProvider;
        inflater = LayoutInflater.from(this.statisticsProvider.getSourceContext());
        users = new ArrayList<>();
        density = statisticsProvider.getSourceContext().getResources().getDisplayMetrics().density;
    }

    /**
     * The users are copied into the adapter's own list and every item is redrawn. The card is kept
     * for the actions that run on each tap.
     */
    public void setData(List<UserInfo> users, BaseMultiItemStyle style, MultiBloggerSeriesCard card) {
        this.style = style;
        this.card = card;
        if (this.users.size() != 0) this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BloggerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull BloggerSeriesCardAdapter.BloggerViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public BloggerViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_card_multi_blogger_series, parent, false);
        BloggerViewHolder holder = new BloggerViewHolder(itemView);
        holder.avatar = itemView.findViewById(R.id.riv_avatar);
        holder.name = itemView.findViewById(R.id.tv_name);
        holder.redDot = itemView.findViewById(R.id.rl_red_dot);
        return holder;
    }

    public void bindHolder(BloggerViewHolder holder, int position) {
        final UserInfo info = getItem(position);
        if (info == null) return;
        holder.name.setText(info.getScreen_name());

        // A failed avatar load falls back to the default head image.
        ImageLoader.with(BaseApp.getApp())
                .load(info.getAvatar_hd())
                .error(R.drawable.login_head_log_out)
                .centerCrop()
                .transform(new CenterCrop())
                .into(holder.avatar);

        // Each bind resets the badge from the model's unread count, so a recycled holder shows the
        // right state.
        updateUnreadBadge(holder, info);

        // 公共样式更新
        View itemView = holder.itemView;
        CardStyleHelper.applyItemStyle(itemView, style, getItemCount(), position);

        // The handler captures this bind's UserInfo. Clearing its unread count changes that same
        // object, so later binds keep the badge hidden.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(info, holder, v));
    }

    /**
     * Actions run before navigation, and the badge is cleared afterwards only for a positive
     * count. For example, 3 becomes 0 and the dot is hidden, while 0 leaves the item untouched.
     */
    private void dispatchItemClick(UserInfo info, BloggerViewHolder holder, View v) {
        CardActionHelper.performActions(statisticsProvider, "common_action", info, card);
        if (TextUtils.isEmpty(info.getItemScheme())) {
            openUserProfile(holder, info);
        } else {
            Router.getInstance()
                    .build(Uri.parse(info.getItemScheme()))
                    .navigate(statisticsProvider);
        }

        // 点击消除红点
        if (info.getUnreadCount() > 0) {
            info.setUnreadCount(0);
            updateUnreadBadge(holder, info);
        }
    }

    /**
     * Protected, so a subclass can change how a profile is opened. This version sends the user and
     * the full statistics info to the profile page.
     */
    protected void openUserProfile(BloggerViewHolder viewHolder, UserInfo userInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_statisticsInfo", this.statisticsProvider.getFullStatisticsInfo());
        bundle.putSerializable("user", userInfo);
        PageNavigator.openUserProfilePage(bundle);
    }

    private void updateUnreadBadge(BloggerViewHolder holder, UserInfo info) {
        int count = info.getUnreadCount();
        // A zero or negative count hides the dot, and any positive count shows it without the
        // number.
        holder.redDot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public UserInfo getItem(int position) {
        return users.get(position);
    }

    /**
     * The view references are found once in createHolder.
     */
    public class BloggerViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        View redDot;

        public BloggerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }
}
