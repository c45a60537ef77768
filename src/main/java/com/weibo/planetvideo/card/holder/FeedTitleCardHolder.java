/*
 * Fills a title row from FeedTitle data: a title, an optional subtitle, an optional right icon and
 * an optional left icon. Sizes and colors come from the data only when it supplies them. Tapping
 * the root view reports a common action and, when the data carries a scheme, routes that scheme
 * through Router.
 */
package com.weibo.planetvideo.card.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.FeedTitleCard;
import com.weibo.planetvideo.card.model.data.FeedTitle;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.ColorUtils;

public class FeedTitleCardHolder extends BaseCardHolder {

    private final ImageView mIvLeftIcon;
    private final TextView mTvTitle;
    private final ImageView mIvRightIcon;
    private final TextView mTvSubTitle;
    private final View mItemView;

    public FeedTitleCardHolder(View view) {
        super(view);
        mItemView = view.findViewById(R.id.item_root);
        mIvLeftIcon = view.findViewById(R.id.iv_left_icon);
        mTvTitle = view.findViewById(R.id.tv_title);
        mIvRightIcon = view.findViewById(R.id.iv_right_icon);
        mTvSubTitle = view.findViewById(R.id.tv_sub_title);
    }

    public void bindData(FeedTitleCard feedTitleCard) {
        // A null card or null data returns before anything is set, so the previous content and
        // click listener stay in place.
        if (feedTitleCard == null || feedTitleCard.getData() == null) {
            return;
        }

        initBaseCardStyle(feedTitleCard.getCardStyle());

        FeedTitle data = feedTitleCard.getData();
        mTvTitle.setText(data.getTitle());
        // The size applies only when it is positive, and the color only when the string is
        // non-empty. Otherwise the view keeps whatever size or color it already has.
        if (data.getTitle_size() > 0) {
            mTvTitle.setTextSize(data.getTitle_size());
        }
        if (!TextUtils.isEmpty(data.getTitle_color())) {
            mTvTitle.setTextColor(ColorUtils.parseColor(data.getTitle_color()));
        }

        // An empty subtitle hides the view, so it takes no space.
        if (!TextUtils.isEmpty(data.getSub_title())) {
            mTvSubTitle.setVisibility(View.VISIBLE);
            mTvSubTitle.setText(data.getSub_title());
            if (data.getSub_title_size() > 0) {
                mTvSubTitle.setTextSize(data.getSub_title_size());
            }
            if (!TextUtils.isEmpty(data.getSub_title_color())) {
                mTvSubTitle.setTextColor(ColorUtils.parseColor(data.getSub_title_color()));
            }
        } else {
            mTvSubTitle.setVisibility(View.GONE);
        }

        // The right icon shows only when the flag is set. Its image is loaded from left_image_url
        // with the gray arrow as placeholder, or the arrow drawable is set directly when that URL
        // is empty.
        if (data.isShow_right_image()) {
            mIvRightIcon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.getLeft_image_url())) {
                ImageLoader.with(mIvRightIcon).load(data.getLeft_image_url())
                        .placeholder(R.drawable.icon_arrow_gray)
                        .into(mIvRightIcon);
            } else {
                mIvRightIcon.setImageDrawable(getWeiboContext().getSourceContext().getDrawable(R.drawable.icon_arrow_gray));
            }
        } else {
            mIvRightIcon.setVisibility(View.GONE);
        }

        // The left icon's visibility follows right_image_url: it is shown and loaded when that URL
        // is non-empty and hidden otherwise.
        if (!TextUtils.isEmpty(data.getRight_image_url())) {
            mIvLeftIcon.setVisibility(View.VISIBLE);
            ImageLoader.with(mIvLeftIcon).load(data.getRight_image_url())
                    .into(mIvLeftIcon);
        } else {
            mIvLeftIcon.setVisibility(View.GONE);
        }
        // The scheme is captured once at bind time, and the listener goes on the item_root view
        // rather than on the holder's itemView.
        String scheme = data.getScheme();

        View.OnClickListener listener = v -> {
            CardActionHelper.performAction(getWeiboContext(), "common_action", feedTitleCard);

            // The action is reported even with an empty scheme; navigation happens only when a
            // scheme is present.
            if (!TextUtils.isEmpty(scheme)) {
                Router.getInstance().build(Uri.parse(scheme)).navigate(getWeiboContext());
            }
        };
        mItemView.setOnClickListener(listener);
    }
}
