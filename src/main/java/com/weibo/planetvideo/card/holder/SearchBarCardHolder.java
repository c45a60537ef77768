/*
 * Binds a search-bar card: shows the card's placeholder in the hint view, colours it, and on tap
 * reports the card action and opens the search page through the router.
 */
package com.weibo.planetvideo.card.holder;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.SearchBarCard;
import com.weibo.planetvideo.framework.route.Router;

public class SearchBarCardHolder extends BaseCardHolder {
    private final TextView hintView;

    public SearchBarCardHolder(View itemView) {
        super(itemView);
        hintView = itemView.findViewById(R.id.tv_search_hint);
    }

    public void bindData(SearchBarCard card) {
        if (card == null || card.getData() == null) {
            return;
        }
        initBaseCardStyle(card.getCardStyle());
        String hint = card.getData().getPlaceholder();
        hintView.setText(hint);
        // The grey resource colour is the fallback; a non-empty textColor string replaces it, and
        // the same colour is used for both hint and text.
        int defaultColor = ContextCompat.getColor(hintView.getContext(), R.color.input_hint_text_color_grey);
        String textColor = card.getData().getTextColor();
        if (!TextUtils.isEmpty(textColor)) {
            defaultColor = Color.parseColor(textColor);
        }
        hintView.setHintTextColor(defaultColor);
        hintView.setTextColor(defaultColor);

        hintView.setOnClickListener(v -> onSearchClick(card, v));
    }

    private void onSearchClick(SearchBarCard card, View v) {
        // The card's common action is reported first, then the fixed search URI is opened.
        CardActionHelper.performAction(getWeiboContext(), "common_action", card);

        Uri uri = Uri.parse("wbplanet://search");
        Router.getInstance().build(uri).navigate(getWeiboContext());
    }
}
