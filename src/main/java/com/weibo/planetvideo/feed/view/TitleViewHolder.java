/*
 * Shows a section title and, when the model has a schema, a navigation wrapper; in that case the
 * whole row routes to the schema through Router. A null model hides the row.
 */
package com.weibo.planetvideo.feed.view;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.star.FeedTitleData;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;

public class TitleViewHolder extends WeiboViewHolder {

    private TextView titleText;
    private TextView navigationText;
    private ViewGroup wrapper;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.item_feed_title);
        navigationText = itemView.findViewById(R.id.item_feed_title_navigation);
        wrapper = itemView.findViewById(R.id.item_feed_title_wrapper);
    }

    public void bind(FeedTitleData data) {
        if (data == null) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);

            titleText.setText(data.name);
            // An empty schema hides the navigation wrapper, and the click listener is cleared in
            // that case.
            if (TextUtils.isEmpty(data.schema)) {
                wrapper.setVisibility(View.GONE);
                // Clearing the listener matters because holders are reused, and a row bound
                // earlier with a schema would otherwise still navigate.
                itemView.setOnClickListener(null);
            } else {
                wrapper.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(view -> TitleViewHolder.this.navigate(data, view));
            }
        }
    }

    /**
     * Parses the schema captured at bind time and navigates with this holder's context.
     */
    private void navigate(FeedTitleData data, View view) {
        Router.getInstance()
                .build(Uri.parse(data.schema))
                .navigate(getWeiboContext());
    }
}
