/*
 * Binds a single line of configurable text with an optional trailing arrow. Alignment, colour,
 * size, text and arrow come from the card data. When the data is missing, centred grey 12 sp text,
 * an empty string and the built-in arrow are used. Tapping the text row reports the card action
 * and, if the data has a scheme, routes to it.
 */
package com.weibo.planetvideo.card.holder;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.TextCard;
import com.weibo.planetvideo.card.model.data.TextCardData;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.ColorUtils;

public class TextCardHolder extends BaseCardHolder {

    private final LinearLayout mLlTextContainer;
    private final TextView mTvTitle;
    private final ImageView mIvArrow;

    public TextCardHolder(View itemView) {
        super(itemView);
        mLlTextContainer = itemView.findViewById(R.id.ll_text_container);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mIvArrow = itemView.findViewById(R.id.iv_arrow);
    }

    public void bindData(TextCard card) {
        if (card == null) {
            return;
        }
        initBaseCardStyle(card.getCardStyle());

        // These defaults apply in full only when the card has no data; once data exists, its size,
        // text, arrow URL and arrow flag replace them unconditionally.
        int textAlign = Gravity.CENTER;
        int textColor = getWeiboContext().getSourceContext().getResources().getColor(R.color.input_hint_text_color_grey);
        float textSize = 12;
        String text = "";
        boolean showArrow = true;
        String imgUrl = "";
        TextCardData data = card.getData();
        if (data != null) {
            // text_align 1 is left and 3 is right; 2 and any other value keep the centred default.
            switch (data.getText_align()) {
                case 1:
                    textAlign = Gravity.LEFT;
                    break;
                case 2:
                    break;
                case 3:
                    textAlign = Gravity.RIGHT;
                    break;
            }
            if (!TextUtils.isEmpty(data.getText_color())) {
                textColor = ColorUtils.parseColor(data.getText_color());
            }
            textSize = data.getText_size();
            text = data.getText();
            imgUrl = data.getArrow_img();
            showArrow = data.isShow_arrow();
        }

        // Gravity is set on the container, so it places the text and arrow together.
        mLlTextContainer.setGravity(textAlign);
        mTvTitle.setTextSize(textSize);
        mTvTitle.setTextColor(textColor);
        mTvTitle.setText(text);

        if (showArrow) {
            mIvArrow.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(imgUrl)) {
                // A remote arrow image uses the built-in arrow as its placeholder; without a URL
                // the built-in arrow is set directly.
                ImageLoader.with(mIvArrow).load(imgUrl).placeholder(R.drawable.icon_text_card_arrow).into(mIvArrow);
            } else {
                Drawable arrow = getWeiboContext().getSourceContext().getDrawable(R.drawable.icon_text_card_arrow);
                mIvArrow.setImageDrawable(arrow);
            }
        } else {
            mIvArrow.setVisibility(View.GONE);
        }
        // The listener captures this binding's card and data; the common action is reported before
        // routing.
        mLlTextContainer.setOnClickListener(v -> {
            CardActionHelper.performAction(getWeiboContext(), "common_action", card);
            if (data != null && !TextUtils.isEmpty(data.getScheme())) {
                Router.getInstance().build(Uri.parse(data.getScheme())).navigate(getWeiboContext());
            }
        });
    }
}
