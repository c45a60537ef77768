/*
 * A title row: the constructor inflates its layout into itself and keeps its text view, whose text
 * setTitle replaces.
 */
package com.weibo.planet.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planet.account.AppResources;

public class SelectCountryTitleView extends LinearLayout{

    private TextView titleView;

    public SelectCountryTitleView(Context context) {
        super(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.LayoutIds.item_select_country_title_view, this);

        // Looked up after inflation; setTitle relies on this reference.
        titleView = (TextView) this.findViewById(AppResources.ViewIds.select_country_title);

    }

    public void setTitle(String title){
        titleView.setText(title);
    }


}
