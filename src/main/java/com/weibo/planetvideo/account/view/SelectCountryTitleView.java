/*
 * A section title row that inflates its layout once and lets setTitle change the text.
 */
package com.weibo.planetvideo.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;

public class SelectCountryTitleView extends LinearLayout {
    private TextView titleView;

    public SelectCountryTitleView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_select_country_title_view, this);
        titleView = (TextView) findViewById(R.id.select_country_title);
    }

    public void setTitle(String str) {
        // Replaces the title text whenever the caller reuses this row.
        titleView.setText(str);
    }

}
