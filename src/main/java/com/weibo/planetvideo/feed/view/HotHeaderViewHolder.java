/*
 * Fills a header row with three hot entries, each shown as an icon and a title, and makes both the
 * icon and the title open that entry's route. bind reads entries 0, 1 and 2 of data.data directly,
 * so the list must hold at least three elements or get throws IndexOutOfBoundsException. Each
 * click handler parses the matching entry's schema_url and hands it to Router with this holder's
 * context.
 */
package com.weibo.planetvideo.feed.view;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.HotHeaderData;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;

public class HotHeaderViewHolder extends WeiboViewHolder {
    private ImageView hotIcon1;
    private ImageView hotIcon2;
    private ImageView hotIcon3;
    private TextView hotTitle1;
    private TextView hotTitle2;
    private TextView hotTitle3;

    public HotHeaderViewHolder(View itemView) {
        super(itemView);
        hotTitle1 = itemView.findViewById(R.id.tv_hot_icon1);
        hotTitle2 = itemView.findViewById(R.id.tv_hot_icon2);
        hotTitle3 = itemView.findViewById(R.id.tv_hot_icon3);
        hotIcon1 = itemView.findViewById(R.id.iv_hot_icon1);
        hotIcon2 = itemView.findViewById(R.id.iv_hot_icon2);
        hotIcon3 = itemView.findViewById(R.id.iv_hot_icon3);
    }

    /**
     * The listeners capture the data passed to this bind, so rebinding the holder replaces them
     * with handlers for the new entries.
     */
    public void bind(HotHeaderData data) {
        hotTitle1.setText(data.data.get(0).title);
        hotTitle2.setText(data.data.get(1).title);
        hotTitle3.setText(data.data.get(2).title);
        // Icons load through the holder context's source context, with the loading placeholder
        // shown until the image is ready and no fade animation.
        ImageLoader.with(getWeiboContext().getSourceContext())
                .load(data.data.get(0).icon)
                .placeholder(R.drawable.common_rec_loading_bg)
                .dontAnimate()
                .into(hotIcon1);
        ImageLoader.with(getWeiboContext().getSourceContext())
                .load(data.data.get(1).icon)
                .placeholder(R.drawable.common_rec_loading_bg)
                .dontAnimate()
                .into(hotIcon2);
        ImageLoader.with(getWeiboContext().getSourceContext())
                .load(data.data.get(2).icon)
                .placeholder(R.drawable.common_rec_loading_bg)
                .dontAnimate()
                .into(hotIcon3);

        // An entry's icon and title route to the same schema_url; the three pairs differ only in
        // which index they read.
        hotIcon1.setOnClickListener(v -> openFirstIcon(data, v));
        hotTitle1.setOnClickListener(v -> openFirstTitle(data, v));

        hotIcon2.setOnClickListener(v -> openSecondIcon(data, v));
        hotTitle2.setOnClickListener(v -> openSecondTitle(data, v));

        hotIcon3.setOnClickListener(v -> openThirdIcon(data, v));
        hotTitle3.setOnClickListener(v -> openThirdTitle(data, v));
    }

    /**
     * Route for entry 0; the clicked view is not used, and the other open methods follow the same
     * pattern for their own index.
     */
    private void openFirstIcon(HotHeaderData data, View view) {
        Router.getInstance()
                .build(Uri.parse(data.data.get(0).schema_url))
                .navigate(getWeiboContext());
    }

    private void openFirstTitle(HotHeaderData data, View view) {
        Router.getInstance()
                .build(Uri.parse(data.data.get(0).schema_url))
                .navigate(getWeiboContext());
    }

    private void openSecondIcon(HotHeaderData data, View view) {
        Router.getInstance()
                .build(Uri.parse(data.data.get(1).schema_url))
                .navigate(getWeiboContext());
    }

    private void openSecondTitle(HotHeaderData data, View view) {
        Router.getInstance()
                .build(Uri.parse(data.data.get(1).schema_url))
                .navigate(getWeiboContext());
    }

    private void openThirdIcon(HotHeaderData data, View view) {
        Router.getInstance()
                .build(Uri.parse(data.data.get(2).schema_url))
                .navigate(getWeiboContext());
    }

    private void openThirdTitle(HotHeaderData data, View view) {
        Router.getInstance()
                .build(Uri.parse(data.data.get(2).schema_url))
                .navigate(getWeiboContext());
    }
}
