/*
 * Inflates an item layout holding an icon and a title. setData fills them from an entrance entry:
 * the title text is set and the icon loads with a loading placeholder and no fade.
 */
package com.weibo.planetvideo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.data.MultiEntranceInfoData;

public class MultiEntranceInfoItemView extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;

    public MultiEntranceInfoItemView(Context context) {
        this(context, null);
    }

    public MultiEntranceInfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is attached to this FrameLayout, so both ids are found on this view.
     */
    public MultiEntranceInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.item_multi_entrance_info, this);
        iconView = findViewById(R.id.iv_hot_icon);
        titleView = findViewById(R.id.tv_hot_title);
    }

    /**
     * Each call replaces the title and starts a new image load into the same icon view, so the
     * item can be re-bound.
     */
    public void setData(MultiEntranceInfoData item) {
        titleView.setText(item.getTitle());
        ImageLoader.with(getContext()).load(item.getIcon())
                .placeholder(R.drawable.common_rec_loading_bg)
                .dontAnimate()
                .into(iconView);

    }


}
