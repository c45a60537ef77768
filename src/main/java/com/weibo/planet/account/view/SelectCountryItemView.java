/*
 * One country row: inflates its layout into itself, looks up the name and code text views, and
 * fills them; updateCountry rewrites both texts so an existing row can show another country.
 */
package com.weibo.planet.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planet.account.AppResources;

public class SelectCountryItemView extends LinearLayout {

    private TextView nameView;
    private TextView codeView;

    public SelectCountryItemView(Context context, String countryName, String countryCode) {
        super(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.LayoutIds.item_select_country_item_view, this);

        // These lookups must follow the inflate call, since the views exist only once inflated
        // into this layout.
        nameView = (TextView) this.findViewById(AppResources.ViewIds.item_country_name);
        codeView = (TextView) this.findViewById(AppResources.ViewIds.item_country_code);
        setCountryText(countryName, countryCode);
    }

    private void setCountryText(String name, String code) {
        nameView.setText(name);
        codeView.setText(code);
    }

    public void updateCountry(String countryName, String countryCode) {
        setCountryText(countryName, countryCode);
    }

}
