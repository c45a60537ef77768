/*
 * Binds UserInfo rows in user lists, with behaviour chosen by the list type string. Binding fills
 * the name, introduction, avatar and follow button. Unless the type is "commend_user_list", it
 * also wires the row click: a logged-in user outside "black_list" opens the profile, and any other
 * case opens an action sheet with profile and blacklist entries. The blacklist entry confirms in a
 * dialog, calls the blacklist API, then updates the UserInfo flags and may remove the row. The
 * inflater is created on the first bind and reused by the sheet.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.dialog.VideoActionDialog;
import com.weibo.planetvideo.widgets.FollowBtn;

import java.util.ArrayList;
import java.util.List;

/**
 * userlist页面adapter
 */
public class UserListAdapter extends LayoutDelegate {

    /**
     * 区分哪个界面的一个标志
     */
    private final String listType;


    /**
     * Both hold views of the row bound most recently; setupItemClick reads followButton, so
     * bindUserItem must assign it before calling that method.
     */
    private FollowBtn followButton;
    private ImageView avatarView;

    public UserListAdapter(String listType) {
        this.listType = listType;
    }

    @Override
    protected void onBindViewHolder(Object object, WeiboViewHolder holder, int position) {
        bindUserItem((UserInfo) object, (ItemViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return UserInfo.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_userlist;
    }

    protected void bindUserItem(UserInfo userInfo, ItemViewHolder holder, int position) {
        // Created once from the source context; the action sheet and block entry inflate their
        // rows with it, and no click can reach them before a bind has set it.
        if (inflater == null) {
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }
        avatarView = (ImageView) holder.findView(R.id.follow_avatar);
        followButton = (FollowBtn) holder.findView(R.id.follow_button);
        // The button's tag records the adapter position of this binding.
        followButton.setTag(position);
        // commend_user_list 页面不设置item点击
        if (!TextUtils.equals(listType, "commend_user_list")) {
            // Runs before the null check below and reads the uid, so userInfo must be non-null
            // here. It may hide the introduction, but outside black_list the description step that
            // follows sets the final visibility.
            setupItemClick(userInfo, holder, userInfo);
        }
        if (userInfo != null) {
            //用户名
            holder.setText(R.id.message_author_name, userInfo.getScreen_name());
            // 在黑名单界面不显示简介
            if (!TextUtils.equals(listType, "black_list")){
              //设置介绍
              if (TextUtils.isEmpty(userInfo.getDescription())) {
                  // Set explicitly because holders are reused, and a row that earlier showed an
                  // introduction would otherwise keep it.
                  holder.findView(R.id.introduce).setVisibility(View.GONE);
              } else {
                  holder.setText(R.id.introduce, userInfo.getDescription());
                  holder.findView(R.id.introduce).setVisibility(View.VISIBLE);
              }
          }

            //设置头像
            ImageView avatarView = (ImageView) holder.findView(R.id.follow_avatar);
            // With an HD avatar URL the image is centre-cropped, then cut to a circle, with the
            // logged-out head as placeholder. Without one, the loading background replaces any
            // avatar a reused row still shows.
            if (!TextUtils.isEmpty(userInfo.getAvatar_hd())) {
                avatarView.setTag(null);
                ImageLoader.with(BaseApp.getApp())
                        .load(userInfo.getAvatar_hd())
                        .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                new CircleTransform()})
                        .applyDefaultOptions()
                        .placeholder(R.drawable.login_head_log_out)
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.common_rec_loading_bg);
            }
            // The button receives the user and context and handles follow state itself.
            followButton.bind(userInfo, getWeiboContext());
        }
    }

    /**
     * 根据页面类型，设置item点击事件和关注按钮的显示
     */
    private void setupItemClick(UserInfo object, ItemViewHolder holder, UserInfo userInfo) {
        // The first branch needs a logged-in user and a list other than black_list; every other
        // case falls to the action sheet.
        if (AccountUtils.getLoggedInUser() != null && !TextUtils.equals(listType, "black_list")) {
            String currentUid = AccountUtils.getLoggedInUser().getUid();
            if (!TextUtils.isEmpty(currentUid)) {
                //判断关注按钮是否可见
                if (userInfo.getUid() == Long.parseLong(currentUid)) {
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                }
            } else {
                // An empty current uid cannot match any row, so the button stays visible.
                followButton.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(v -> openUserProfile(object, v));
        } else {
            // 未登录或黑名单界面：点击弹出操作菜单
            holder.itemView.setOnClickListener(v -> showUserActionsDialog(object, userInfo, v));
            //不显示用户说明，不显示关注按钮
            holder.findView(R.id.introduce).setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        }
    }

    private void openUserProfile(UserInfo object, View v) {
        // The statistics bundle carries the user under key "user" to the profile page.
        Bundle bundle = getStatisticsBundle();
        bundle.putSerializable("user", object);
        PageNavigator.openUserProfilePage(bundle);
    }


    /**
     * Builds the sheet with three entries in order: profile, block or unblock, then a blank item.
     */
    private void showUserActionsDialog(UserInfo object, UserInfo userInfo, View v) {
        List<ActionDialog.ActionItem> userItems = new ArrayList<>();
        Bundle bundle = getStatisticsBundle();
        bundle.putSerializable("user", object);
        userItems.add(VideoActionDialog.getInstance().createProfileItem(inflater, getWeiboContext(), bundle));
        userItems.add(createBlockMenuItem(inflater, getWeiboContext(), userInfo));
        userItems.add(VideoActionDialog.getInstance().createBlankItem(inflater));
        ActionDialog dialog = new ActionDialog(getWeiboContext().getSourceContext(), userItems, R.layout.simple_white_bg_dialog);
        dialog.show();
    }

    LayoutInflater inflater;

    /**
     * Icon and label are chosen from isBlack_user when the entry is created, so a sheet built
     * before the flag flips keeps its old wording.
     */
    public ActionDialog.ActionItem createBlockMenuItem(LayoutInflater inflater, StatisticsContext weiboContext, UserInfo userInfo) {
        FrameLayout convertView = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ActionDialog.ActionItem item = new ActionDialog.ActionItem(convertView);
        ((ImageView) convertView.findViewById(R.id.simple_dialog_item_image)).setImageResource(!userInfo.isBlack_user() ? R.drawable.icon_bottom_sheet_add_black_user : R.drawable.icon_bottom_sheet_remove_black_user);
        TextView textView = (TextView) convertView.findViewById(R.id.simple_dialog_item_text);
        textView.setText(!userInfo.isBlack_user() ? "加入黑名单" : "移除黑名单");
        // LoginAwareClickListener sends the click to onLoggedIn or onNotLoggedIn according to
        // login state.
        textView.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                // 拉黑/移除黑名单确认提示
                DialogUtils.createButtonDialog(weiboContext.getSourceContext(), new DialogUtils.OnButtonClickListener() {
                    @Override
                    public void onRightClick() {
                        // Sends the current isBlack_user value and the uid as a decimal string.
                        // The success handler treats false as adding a block and true as removing
                        // one.
                        ApiRequests.updateBlacklist(getWeiboContext(),
                                userInfo.isBlack_user(), userInfo.getUid() + "",
                                new MTarget<Object>() {
                                    @Override
                                    public void onRequestSuccess(Object object) {
                                        super.onRequestSuccess(object);
                                        // Branches on the old flag. A new block clears both follow
                                        // flags, as the dialog text says. An unblock removes the
                                        // row from the adapter list and refreshes it.
                                        if (!userInfo.isBlack_user()) {
                                            ToastUtils.showShort("已将对方加入黑名单");
                                            userInfo.setFollowing(false);
                                            userInfo.setFollowed(false);
                                        } else {
                                            // 从黑名单列表移除
                                            getAdapterManager().getEditor().remove(userInfo).notifyDataSetChanged();
                                            ToastUtils.showShort("已将对方移除黑名单");
                                        }
                                        // Flipped last, after both branches have read the old
                                        // value; on failure it stays unchanged.
                                        userInfo.setBlack_user(!userInfo.isBlack_user());
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        ToastUtils.showShort("请求失败");
                                    }
                                });

                    }

                    @Override
                    public void onLeftClick() {
                        //nothing
                    }
                })
                        .setLeftButtonText("取消").setRightButtonText(!userInfo.isBlack_user() ? "确认拉黑" : "移除").setContent(!userInfo.isBlack_user() ? "拉黑后将禁止该用户与我进行互动并自动取消对该用户的关注" : "")
                        .setTitle(!userInfo.isBlack_user() ? "确认加入黑名单" : "确认移除黑名单").setCancelable(true).show();
                // Closes the action sheet as soon as the confirmation dialog is shown, before the
                // user answers it.
                item.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                // 未登录时跳转登录
                Router.getInstance().build("login").navigate(weiboContext);
                // The login page is opened through the statistics context first, then the sheet
                // closes.
                ToastUtils.showShort("请先登录");
                item.dismiss();
            }
        });
        return item;
    }


}
