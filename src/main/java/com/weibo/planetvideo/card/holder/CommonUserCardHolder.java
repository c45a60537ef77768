/*
 * Binds a user card to a row: bindData applies the base style, then initStyle applies avatar size,
 * text sizes and the follow button's look, then bindData fills the avatar, name, subtitle and a
 * counts line and wires the click handlers. initStyle has to run before the corner radius is
 * computed, because the radius is derived from the avatar width that initStyle may have just set.
 * Tapping the row reports a common action and opens the profile page with the user and the full
 * statistics info in a Bundle. A follow change whose flag is false reports a follow action.
 */
package com.weibo.planetvideo.card.holder;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.CommonUserCard;
import com.weibo.planetvideo.card.model.style.CommonUserCardStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.view.RoundedImageView;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.widgets.FollowBtn;

public class CommonUserCardHolder extends BaseCardHolder {

    private static final String TAG = "CommonUserCardHolder";

    private final RoundedImageView mIvAvatar;
    private final TextView mTvTitle;
    private final TextView mTvSubTitle;
    private final TextView mTvDescription;
    private final FollowBtn mFollowButton;
    private final Drawable mDefaultBg;

    public CommonUserCardHolder(View itemView, StatisticsContext statisticsContext) {
        super(itemView);
        mIvAvatar = itemView.findViewById(R.id.iv_avatar);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvSubTitle = itemView.findViewById(R.id.tv_sub_title);
        mTvDescription = itemView.findViewById(R.id.tv_description);
        mFollowButton = itemView.findViewById(R.id.follow_button);
        mDefaultBg = itemView.getBackground();
    }

    public void bindData(CommonUserCard data, int position) {
        UserInfo cardData = data.getData();
        // With no user data the method returns before any view is touched, so a recycled row keeps
        // whatever the previous card put there.
        if (cardData == null) {
            return;
        }

        initBaseCardStyle(data.getCardStyle());

        initStyle(data);

        // Density of the source context's display, used below to turn the avatar's pixel width
        // back into a density-independent value.
        float borderDensity = getWeiboContext().getSourceContext().getResources().getDisplayMetrics().density;

        String userName = cardData.getScreen_name();

        String userSubName = cardData.getDescription();
        String userDescription = cardData.getDescription();
        String userAvatar = cardData.getOriginProfileUrl();
        int videoCount = cardData.getUser_video_count();
        int fansCount = cardData.getFollowers_count();
        // The width is read after initStyle, so it is the style's width when an avatar style
        // exists and the layout's width otherwise.
        int width = mIvAvatar.getLayoutParams().width;
        // Half the width in density-independent units, scaled back by mDensity. For example, a 96
        // px width at density 3 gives 96 / 3 / 2 = 16, and 16 * mDensity gives 48 px when mDensity
        // is also 3, which is half the width and so a circle.
        float radius = width / borderDensity / 2;
        mIvAvatar.setCornerRadius((int) (radius * mDensity));
        ImageLoader.with(BaseApp.getApp()).load(userAvatar).into(mIvAvatar);

        mTvTitle.setText(userName);
        // A null or empty description shows as empty text rather than the text left by a previous
        // bind.
        mTvSubTitle.setText(TextUtils.isEmpty(userSubName) ? "" : userSubName);
        // The counts line holds only the counts above zero. If both the fan count and the video
        // count are 0 or less, the description view gets empty text.
        StringBuilder builder = new StringBuilder();
        if (fansCount > 0) {
            // A fixed prefix goes before the formatted fan count; the video count below takes a
            // fixed suffix instead.
            String fanCountTmp = "\u7c89\u4e1d".concat(AppHelper.formatCount(fansCount));
            AppHelper.appendSeparated(builder, fanCountTmp);
        }
        if (videoCount > 0) {
            String videoCountTmp = AppHelper.formatCount(videoCount).concat("\u4e2a\u89c6\u9891");
            AppHelper.appendSeparated(builder, videoCountTmp);
        }
        mTvDescription.setText(builder);

        // The listener is replaced on every bind, so it always acts on the card and user of the
        // latest bind.
        itemView.setOnClickListener(v -> {
            CardActionHelper.performAction(getWeiboContext(), "common_action", data);

            if (cardData != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_statisticsInfo", getWeiboContext().getFullStatisticsInfo());
                bundle.putSerializable("user", cardData);
                PageNavigator.openUserProfilePage(bundle);
            }
        });
        mFollowButton.setFollowBtnListenrer(new FollowBtn.FollowStateListener() {
            @Override
            public void onFollowChanged(boolean isFollowClicked) {
                // Only a change reported with a false flag triggers the follow action; a true flag
                // does nothing here.
                if (!isFollowClicked) {
                    CardActionHelper.performAction(getWeiboContext(), "follow_action", data);
                }
            }

            @Override
            public void onFollowChangedAnimated(boolean isFollowClicked, boolean followSuccess) {

            }
        });
    }

    /**
     * 初始化数据和样式
     */
    private void initStyle(CommonUserCard cardModel) {
        // Without a style nothing in this method runs, including mFollowButton.bind and the
        // button's visibility, so both keep their previous state.
        CommonUserCardStyle cardStyle = cardModel.getCardStyle();
        if (cardStyle == null) {
            return;
        }
        float density = getWeiboContext().getSourceContext().getResources().getDisplayMetrics().density;
        // Avatar
        if (cardStyle.avatarStyle != null) {
            float height = cardStyle.avatarStyle.height;
            float width = cardStyle.avatarStyle.width;
            ViewGroup.LayoutParams avatarLayoutParams = mIvAvatar.getLayoutParams();
            // Sizes from the style are density-independent values turned into pixels; 0 or less
            // falls back to 32. For example, height 0 at density 3 gives 96 px.
            if (height > 0) {
                avatarLayoutParams.height = (int) (height * density);
            } else {
                avatarLayoutParams.height = (int) (32 * density);
            }
            if (width > 0) {
                avatarLayoutParams.width = (int) (width * density);
            } else {
                avatarLayoutParams.width = (int) (32 * density);
            }
            mIvAvatar.setLayoutParams(avatarLayoutParams);
        }
        // Text
        if (cardStyle.textStyle != null) {
            float titleSize = cardStyle.textStyle.titleSize;
            if (titleSize > 0) {
                mTvTitle.setTextSize(titleSize);
            } else {
                mTvTitle.setTextSize(16);
            }
            // The cast requires the title's parent to be a LinearLayout; any other parent type
            // throws ClassCastException here.
            LinearLayout.LayoutParams tvTitleLayoutParams = (LinearLayout.LayoutParams) mTvTitle.getLayoutParams();
            // This margin has no fallback, so a titleBottomMargin of 0 removes the margin.
            tvTitleLayoutParams.bottomMargin = (int)
                    (cardStyle.textStyle.titleBottomMargin * density);
            mTvTitle.setLayoutParams(tvTitleLayoutParams);
            float desc1Size = cardStyle.textStyle.descSize;
            if (desc1Size > 0) {
                mTvSubTitle.setTextSize(desc1Size);
            } else {
                mTvSubTitle.setTextSize(12);
            }
            float desc2Size = cardStyle.textStyle.desc2Size;
            if (desc2Size > 0) {
                mTvDescription.setTextSize(desc2Size);
            } else {
                mTvDescription.setTextSize(12);
            }
            // The counts line is shown only when desc2Show is true; otherwise it is GONE and takes
            // no space.
            mTvDescription.setVisibility(cardStyle.textStyle.desc2Show ? View.VISIBLE : View.GONE);
        }
        // The user is bound to the button whenever a style exists, before any button styling
        // below.
        mFollowButton.bind(cardModel.getData(), getWeiboContext());
        // Button
        if (cardStyle.buttonStyle != null) {
            mFollowButton.setVisibility(View.VISIBLE);
            float height = cardStyle.buttonStyle.height;
            // The value read from the unfollowStyle field picks the follow drawable and color, and
            // the value read from the followedStyle field picks the unfollow ones.
            int followStyle = cardStyle.buttonStyle.unfollowStyle;
            int unFollowStyle = cardStyle.buttonStyle.followedStyle;
            Resources res = BaseApp.getApp().getResources();

            int followBackgroundDrawable = R.drawable.bg_follow_button_follow_solid;
            int unfollowBackgroundDrawable = R.drawable.bg_follow_button_unfollow_solid;
            int followTextColor = R.color.c_white;
            int unfollowTextColor = R.color.c_white;

            // Style 1 and every value other than 2 keep the solid drawable with white text.
            if (followStyle == 1) {
                followBackgroundDrawable = R.drawable.bg_follow_button_follow_solid;
                followTextColor = R.color.c_white;
            } else if (followStyle == 2) {
                followBackgroundDrawable = R.drawable.bg_follow_button_follow_stroke;
                followTextColor = R.color.follow_button_follow_color_red;
            }
            // Only 2 switches the unfollow look to the stroke drawable with grey text; any other
            // value keeps the solid white default.
            if (unFollowStyle == 2) {
                unfollowBackgroundDrawable = R.drawable.bg_follow_button_unfollow_stroke;
                unfollowTextColor = R.color.follow_button_unfollow_color_grey;
            }

            // The four chosen resources are pushed into the button before setStyle, setType and
            // refresh.
            mFollowButton.setFollowColorStyle1(res.getColor(followTextColor));
            mFollowButton.setUnfollowColorStyle1(res.getColor(unfollowTextColor));
            mFollowButton.setFollowDrawableStyle1(res.getDrawable(followBackgroundDrawable));
            mFollowButton.setUnfollowDrawableStyle1(res.getDrawable(unfollowBackgroundDrawable));
            mFollowButton.setStyle(1);
            mFollowButton.setType(1);
            mFollowButton.refresh();


            // 处理 Button
            ViewGroup.LayoutParams btnLayoutParams = mFollowButton.getLayoutParams();
            // The text is read after refresh, and its length picks the width. For example, 4
            // characters give 72 * density, while 3 or fewer, or null text, give 60 * density.
            CharSequence followBtnDrawableText = mFollowButton.getText();
            if (null != followBtnDrawableText && followBtnDrawableText.length() > 3) {
                btnLayoutParams.width = (int) (72 * density);
            } else {
                btnLayoutParams.width = (int) (60 * density);
            }

            // 0 or less falls back to 28 * density, for example 84 px at density 3.
            if (height > 0) {
                btnLayoutParams.height = (int) (height * density);
            } else {
                btnLayoutParams.height = (int) (28 * density);
            }
            mFollowButton.setLayoutParams(btnLayoutParams);
        } else {
            // A style without a button style hides the follow button entirely.
            mFollowButton.setVisibility(View.GONE);
        }
    }
}
