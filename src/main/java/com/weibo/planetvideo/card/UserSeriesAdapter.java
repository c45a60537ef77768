/*
 * Shows a list of UserInfo entries inside a series card. setData replaces the list, style and
 * card; each bind then fills the name, description, a density-scaled avatar, a follow button and
 * an optional delete button, and applies per-position spacing through CardStyleHelper. A tap sends
 * the "common_action" log for the user, falling back to the series card, and then either opens the
 * profile page with the context's statistics or hands the user's current index to an
 * OnItemClickListener. Binding, deletion and click handling share the users list, so click and
 * delete handlers look indices up again from it rather than using the bound position.
 */
package com.weibo.planetvideo.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.MultiUserSeriesCard;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.interaction.event.UserEvent;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.widgets.FollowBtn;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含UserInfo的卡片Adapter，负责展示用户列表，逻辑统一。
 * 比如点击用户，需要打开Profile页面并传入Statistics信息，因此需要传入展示卡片的StatisticsContext。
 */
public class UserSeriesAdapter extends RecyclerView.Adapter<UserSeriesAdapter.UserViewHolder> {

    /**
     * Created in the constructor and replaced nowhere else; setData refills it in place and delete
     * taps remove entries from it.
     */
    private List<UserInfo> users;
    private StatisticsContext weiboContext;
    private OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * Passed to each FollowBtn on bind; true unless setNeedAlertUnfollow changes it.
     */
    private boolean needAlertUnfollow = true;
    /**
     * Read on bind, so a change shows only on rows bound afterwards; this setter does not notify
     * the adapter.
     */
    private boolean deleteVisible;
    private boolean editable;

    private BaseMultiItemStyle style;
    private MultiUserSeriesCard seriesCard;

    /**
     * Screen density cached from the source context, used to turn the avatar's dp sizes into
     * pixels.
     */
    private float density;

    /**
     * Stores style and card before notifyDataSetChanged so the rebinding sees them; the elements
     * of mediaInfos are copied into the adapter's own list, and mediaInfos must not be null
     * because addAll is called on it.
     */
    public void setData(List<UserInfo> mediaInfos, BaseMultiItemStyle style, MultiUserSeriesCard seriesCard) {
        this.style = style;
        this.seriesCard = seriesCard;

        if (users.size() != 0) {
            users.clear();
        }
        users.addAll(mediaInfos);
        notifyDataSetChanged();
    }

    /**
     * The source context supplies both the inflater and the density, so it must be available at
     * construction.
     */
    public UserSeriesAdapter(StatisticsContext weiboContext) {
        this.weiboContext = weiboContext;
        this.inflater = LayoutInflater.from(weiboContext.getSourceContext());
        this.users = new ArrayList<>();
        this.density = weiboContext.getSourceContext().getResources().getDisplayMetrics().density;
    }

    public void setDeleteVisible(boolean visible) {
        deleteVisible = visible;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setNeedAlertUnfollow(boolean needAlertUnfollow) {
        this.needAlertUnfollow = needAlertUnfollow;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent,viewType);
    }

    /**
     * Inflates without attaching so RecyclerView controls placement, and caches the child views in
     * the holder so binding needs no lookups.
     */
    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_card_multi_user_series, parent, false);
        UserViewHolder holder = new UserViewHolder(view);
        holder.avatarView = view.findViewById(R.id.iv_follow_avatar);
        holder.avatarBackground = view.findViewById(R.id.iv_follow_avatar_bg);
        holder.nameText = view.findViewById(R.id.tv_follow_name);
        holder.descriptionText = view.findViewById(R.id.tv_follow_introduce);
        holder.followButton = view.findViewById(R.id.tv_follow_button);
        holder.deleteButton = view.findViewById(R.id.iv_delete);
        return holder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        bindUserViewHolder(holder,position);
    }

    public void  bindUserViewHolder(UserViewHolder holder, final int position) {
        // getUser indexes the list directly, so position must lie within 0..getItemCount()-1.
        final UserInfo user = getUser(position);
        if (user != null) {
            holder.nameText.setText(user.getScreen_name());
            holder.descriptionText.setText(user.getDescription());

            // The default avatar is 48x48 dp and avatarStyle overrides both sizes; e.g. a width of
            // 40 at density 3 gives 120 px.
            float avatarHeight = 48;
            float avatarWidth = 48;
            if(style != null && style.itemStyle != null && style.itemStyle.avatarStyle != null){
                avatarWidth = style.itemStyle.avatarStyle.width;
                avatarHeight = style.itemStyle.avatarStyle.height;
            }

            ViewGroup.LayoutParams layoutParams = holder.avatarView.getLayoutParams();
            layoutParams.width = (int) (avatarWidth*density);
            layoutParams.height = (int) (avatarHeight*density);
            holder.avatarView.setLayoutParams(layoutParams);

            ImageLoader.with(BaseApp.getApp())
                    .load(user.getAvatar_hd())
                    .placeholder(R.drawable.login_head_log_out)
                    .dontAnimate()
                    .transform(new CenterCrop())
                    .into(holder.avatarView);

            // The avatar background view is given the same drawable resource for every user.
            ImageLoader.with(BaseApp.getApp())
                    .load(Integer.valueOf(R.drawable.profile_picture_background_normal))
                    .placeholder(R.drawable.login_head_log_out)
                    .dontAnimate()
                    .into(holder.avatarBackground);


            // The button receives the user and the statistics context before the unfollow-alert
            // flag and the listener are set.
            holder.followButton.bind(user, weiboContext);
            holder.followButton.setNeedAlertUnfollow(needAlertUnfollow);
            setFollowState(holder.followButton, user.isFollowing());
            holder.followButton.setFollowBtnListenrer(new FollowBtn.FollowStateListener() {
                @Override
                public void onFollowChanged(boolean isfollowed) {
                    // The "follow_action" log is sent only when the new state is not followed, and
                    // it uses the user's own actions.
                    if(!isfollowed){
                        CardActionHelper.performAction(weiboContext,"follow_action",user);
                    }
                }

                @Override
                public void onFollowChangedAnimated(boolean isfollowed, boolean fromUser) {
                    setFollowState(holder.followButton, isfollowed);
                    // The UserEvent is posted only for changes the user made, so state updates not
                    // made by the user are not broadcast.
                    if (fromUser) {
                        MainThreadBus.getInstance().post(new UserEvent(user));
                    }
                }
            });

            holder.deleteButton.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
            // The index is looked up from the user rather than the bound position, because earlier
            // removals shift positions without rebinding this row. A second tap on an already
            // removed row finds -1 and does nothing.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = users.indexOf(user);
                    if (index >= 0) {
                        users.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        }

        // Runs even when the user is null, so margins and background still match the position.
        CardStyleHelper.applyItemStyle(holder.itemView, style, getItemCount(), position);
        holder.itemView.setOnClickListener(view -> {
            // The user's "common_action" log is tried first; the series card is used only when the
            // user has no such action with a non-empty, parseable log.
            CardActionHelper.performActions(weiboContext,"common_action",user,seriesCard);
            // Without a listener the row opens the profile page itself, passing the full
            // statistics info and the user in the bundle.
            if (itemClickListener == null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_statisticsInfo", weiboContext.getFullStatisticsInfo());
                bundle.putSerializable("user", user);
                PageNavigator.openUserProfilePage(bundle);
            } else if (users.indexOf(user) >= 0) { //因为删除了之后还能点击
                itemClickListener.onItemClick(holder.itemView, users.indexOf(user));
            }
        });
    }

    private void setFollowState(FollowBtn followBtn, boolean isfollowed) {
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * List.get throws IndexOutOfBoundsException for positions outside the list.
     */
    public UserInfo getUser(int position) {
        return users.get(position);
    }

    /**
     * Holds the views found in createUserViewHolder; the fields are filled there, not in the
     * constructor.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        public ImageView avatarBackground;
        public TextView nameText;
        public TextView descriptionText;
        public FollowBtn followButton;
        ImageView deleteButton;

        public UserViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * position is the user's index in the list at tap time, which can differ from the adapter
     * position the row was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
