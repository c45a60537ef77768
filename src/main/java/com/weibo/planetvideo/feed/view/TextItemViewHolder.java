/*
 * Shows a single title line and, when clickable is true at bind time, attaches a tap handler that
 * posts a TextHolder carrying that title on the main-thread event bus.
 */
package com.weibo.planetvideo.feed.view;

import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.singleton.config.TextHolder;

public class TextItemViewHolder extends WeiboViewHolder {
    private TextView titleText;
    /**
     * Read in bindTitle: when it is false no listener is attached, and any listener set earlier
     * stays in place.
     */
    private boolean clickable;

    public TextItemViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.item_title_text);
    }

    public void bindTitle(String title) {
        titleText.setText(title);
        if (clickable) {
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainThreadBus.getInstance().post(new TextHolder(title));
                }
            });
        }
    }

}
