/*
 * A row that inflates a layout with country name and code text views, filled in the constructor
 * and refillable through setCountry.
 */
package com.weibo.planetvideo.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;

public class SelectCountryItemView extends LinearLayout {
    private TextView nameView;
    private TextView codeView;

    public SelectCountryItemView(Context context, String name, String code) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_select_country_item_view, this);
        nameView = (TextView) findViewById(R.id.item_country_name);
        codeView = (TextView) findViewById(R.id.item_country_code);
        setCountry(name, code);
    }

    /**
     * Sets both texts on every call. Callers that reuse the row pass fresh values here.
     */
    public void setCountry(String country, String code) {
        nameView.setText(country);
        codeView.setText(code);
    }
}
