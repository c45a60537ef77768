/*
 * Draws a separator card in one of two forms: a plain line when the data text is empty, or text
 * flanked by head and end segments when it is not. Only the chosen form is visible. Color, text
 * size, text color and height come from SeparatorLineData, with fallbacks to getDefaultBg(), 14
 * dip, a grey color resource and 24 * mDensity.
 */
package com.weibo.planetvideo.card.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.SeparatorLineCard;
import com.weibo.planetvideo.card.model.data.SeparatorLineData;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.ColorUtils;

public class SeparatorLineCardHolder extends BaseCardHolder {

    private final View mLineView;
    private final View mLineViewLayout;
    private final View mLineViewHead;
    private final TextView mLineViewText;
    private final View mLineViewEnd;

    public SeparatorLineCardHolder(View itemView) {
        super(itemView);
        mLineView = itemView.findViewById(R.id.line_view);
        mLineViewLayout = itemView.findViewById(R.id.line_view_layout);
        mLineViewHead = itemView.findViewById(R.id.line_view_head);
        mLineViewText = itemView.findViewById(R.id.line_view_text);
        mLineViewEnd = itemView.findViewById(R.id.line_view_end);
    }

    public void bindData(SeparatorLineCard separatorLineCard) {
        if (separatorLineCard == null) {
            return;
        }

        // The base style is applied even when the data turns out null; in that case the method
        // returns right after, leaving both forms as they were.
        initBaseCardStyle(separatorLineCard.getCardStyle());

        SeparatorLineData data = separatorLineCard.getData();
        if (data == null) {
            return;
        }
        String text = data.getText();
        // An empty or null text selects the plain line, and the other form is set to GONE so it
        // takes no space.
        boolean showLineWithText = !TextUtils.isEmpty(text);
        mLineView.setVisibility(showLineWithText ? View.GONE : View.VISIBLE);
        mLineViewLayout.setVisibility(showLineWithText ? View.VISIBLE : View.GONE);

        if (showLineWithText) {
            String color = data.getColor();
            // Both segments get the same color; an empty color gives each the default background
            // from getDefaultBg().
            if (!TextUtils.isEmpty(color)) {

                mLineViewHead.setBackgroundColor(ColorUtils.parseColor(color));
                mLineViewEnd.setBackgroundColor(ColorUtils.parseColor(color));
            } else {
                mLineViewHead.setBackground(getDefaultBg());
                mLineViewEnd.setBackground(getDefaultBg());
            }



            mLineViewText.setText(text);

            int textSize = data.getTextSize();
            // A size of 0 or less falls back to 14; for example, 0 becomes 14 dip.
            if (textSize <= 0) {
                textSize = 14;
            }

            // The unit is given explicitly as dip, so the number is taken as density-independent
            // pixels.
            mLineViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            String textColor = data.getTextColor();
            if (!TextUtils.isEmpty(textColor)) {
                mLineViewText.setTextColor(ColorUtils.parseColor(textColor));
            } else {
                mLineViewText.setTextColor(BaseApp.getApp().getResources().getColor(R.color.c_a1a1a6));
            }

            float height = data.getHeight();
            ViewGroup.LayoutParams mLineViewHeadParams = mLineViewHead.getLayoutParams();
            // Any height of 0 or more is used as given, so 0 yields a zero-height segment; only
            // negative values fall back to 24 * mDensity. For example, height 1.5 with mDensity 2
            // gives 3 px.
            if (height >= 0) {
                mLineViewHeadParams.height = (int) (height * mDensity);
            } else {
                mLineViewHeadParams.height = (int) (24 * mDensity);
            }

            mLineViewHead.setLayoutParams(mLineViewHeadParams);


            ViewGroup.LayoutParams mLineViewHeadParamsEnd = mLineViewEnd.getLayoutParams();
            // The end segment gets the same height rule as the head so the two sides match.
            if (height >= 0) {
                mLineViewHeadParamsEnd.height = (int) (height * mDensity);
            } else {
                mLineViewHeadParamsEnd.height = (int) (24 * mDensity);
            }

            mLineViewEnd.setLayoutParams(mLineViewHeadParamsEnd);
        } else {
            String color = data.getColor();
            if (!TextUtils.isEmpty(color)) {
                mLineView.setBackgroundColor(ColorUtils.parseColor(color));
            } else {
                mLineView.setBackground(getDefaultBg());
            }

            float height = data.getHeight();
            ViewGroup.LayoutParams layoutParams = mLineView.getLayoutParams();
            // The plain line follows the same rule: height 0 hides it by giving it zero height,
            // and a negative height gives 24 * mDensity, truncated to an int.
            if (height >= 0) {
                layoutParams.height = (int) (height * mDensity);
            } else {
                layoutParams.height = (int) (24 * mDensity);
            }
            mLineView.setLayoutParams(layoutParams);
        }
    }
}
