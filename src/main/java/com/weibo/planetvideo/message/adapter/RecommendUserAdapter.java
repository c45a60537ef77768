/*
 * Binds a RecommendUserItem row from item_message_recommend_user: the item's text goes into the
 * title, and an avatar block shows only while a recommended user is attached. A tap routes through
 * Router to the item's scheme. The first tap while a user is present uses the scheme unchanged,
 * then hides the block and clears the user from the item. Every later tap rebuilds the scheme with
 * recom_uid removed from its extra JSON.
 */
package com.weibo.planetvideo.message.adapter;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.message.data.RecommendUserItem;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUserAdapter extends LayoutDelegate {
    /**
     * These adapter-wide fields are reassigned on every bind, so they refer only to the most
     * recently bound row.
     */
    private TextView titleView;
    private ImageView avatarView;
    private View container;

    @Override
    protected boolean isForViewType(Object item, int position) {
        return checkViewType((RecommendUserItem) item, position);
    }

    @Override
    protected void onBindViewHolder(Object item, WeiboViewHolder holder, int position) {
        bindRecommendUser((RecommendUserItem) item, (ItemViewHolder) holder, position);
    }

    /**
     * Defers to LayoutDelegate's default matching, which is the hook to override for narrower
     * matching.
     */
    protected boolean checkViewType(RecommendUserItem item, int position) {
        return super.isForViewType(item, position);
    }

    protected void bindRecommendUser(RecommendUserItem item, ItemViewHolder holder, int position) {
        if (item == null) {
            return;
        }
        titleView = (TextView) holder.findView(R.id.tv_text);
        titleView.setText(item.getText());
        avatarView = (ImageView) holder.findView(R.id.iv_recommend_user);
        container = holder.findView(R.id.rl_recommend_user);
        UserInfo userInfo = item.getRecommendUser();
        // When there is no recommended user, the whole avatar container is hidden and no image is
        // loaded.
        if (userInfo == null) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            ImageLoader.with(getWeiboContext().getSourceContext())
                    .load(userInfo.getAvatar_large()).transform(new CircleTransform())
                    .dontAnimate().placeholder(R.drawable.login_head_log_out).into(avatarView);
        }
        // The listener is set on the whole row and captures this item, so the click branch depends
        // on the item's state at tap time.
        holder.itemView.setOnClickListener(v -> onRecommendUserClick(item, v));
    }

    private void onRecommendUserClick(RecommendUserItem item, View v) {
        Bundle args = new Bundle();
        args.putBoolean("clear_extra", true);
        // Clearing the user after navigating means the next tap, and the next bind, take the
        // no-user branches.
        if (item.getRecommendUser() != null) {
            Uri uri = Uri.parse(item.getScheme());
            Router.getInstance()
                    .build(uri)
                    .setExtras(args)
                    .navigate(getWeiboContext());
            // v is the clicked row, so only that row's container is hidden right away; later binds
            // hide it through the null user.
            v.findViewById(R.id.rl_recommend_user).setVisibility(View.GONE);
            item.setRecommendUser(null);
        } else {
            Uri uri = Uri.parse(item.getScheme());
            // Copies scheme, authority, path and fragment, then re-adds the query parameters one
            // by one so that extra can be rewritten.
            Uri.Builder builder = new Uri.Builder()
                    .scheme(uri.getScheme())
                    .authority(uri.getAuthority())
                    .path(uri.getPath())
                    .fragment(uri.getFragment());
            for (String name : uri.getQueryParameterNames()) {
                // For example, extra {"recom_uid":5,"a":1} becomes {"a":1}. If the value is not
                // valid JSON, the exception is caught and extra is left out of the rebuilt URI
                // entirely.
                if ("extra".equals(name)) {
                    String value = uri.getQueryParameter(name);
                    try {
                        JSONObject object = new JSONObject(value);
                        object.remove("recom_uid");
                        builder.appendQueryParameter(name, object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }

            Router.getInstance()
                    .build(builder.build())
                    .setExtras(args)
                    .navigate(getWeiboContext());
        }
    }

    @Override
    public Class getModelType() {
        return RecommendUserItem.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_message_recommend_user;
    }
}
