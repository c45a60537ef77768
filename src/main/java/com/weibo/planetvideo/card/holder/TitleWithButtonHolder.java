/*
 * Binds a TitleWithButtonCard into a row with a title and an optional right-hand button. bindCard
 * reads the card's TitleWithButtonData and sets the title text, color and size. If a
 * TitleButtonData is present, it chooses which button parts show, then sizes the container and
 * icon from the data or from fallback sizes scaled by mDensity. It then builds a rounded
 * background and fills in the icon and label. Last, it installs two click listeners, each of which
 * parses a scheme into a Uri and navigates through Router with getWeiboContext().
 */
package com.weibo.planetvideo.card.holder;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.TitleWithButtonCard;
import com.weibo.planetvideo.card.model.data.TitleButtonData;
import com.weibo.planetvideo.card.model.data.TitleWithButtonData;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.ColorUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;

/**
 * 标题带右侧按钮卡片
 */

public class TitleWithButtonHolder extends BaseCardHolder {

    private final TextView titleView;

    // 右侧按钮部分
    private final View rightButtonContainer;
    private final ImageView buttonIconView;
    private final View blankDividerView;
    private final TextView buttonTextView;

    /**
     * Looks up every view once; bindCard calls methods on each field, so the layout has to contain
     * all five ids.
     */
    public TitleWithButtonHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_title);

        rightButtonContainer = itemView.findViewById(R.id.ll_right_button_container);
        buttonIconView = (ImageView) itemView.findViewById(R.id.iv_button_icon);
        blankDividerView = itemView.findViewById(R.id.v_blank_divider);
        buttonTextView = (TextView) itemView.findViewById(R.id.tv_botton_text);
    }

    /**
     * Returns without touching any view when the card or its data is null, so the views keep
     * whatever an earlier bind set.
     */
    public void bindCard(TitleWithButtonCard card) {
        if (card == null || card.getData() == null) {
            return;
        }
        initBaseCardStyle(card.getCardStyle());

        final TitleWithButtonData data = card.getData();
        titleView.setText(data.getTitle());
        // The title falls back to the app's black title color when ColorUtils can't get a color
        // from the data's string.
        int color = BaseApp.getApp().getResources().getColor(R.color.appbar_title_text_color_black);
        color = ColorUtils.parseColorOrDefault(data.getTitleColor(), color);
        titleView.setTextColor(color);
        titleView.setTextSize(data.getTitleSize());

        final TitleButtonData button = data.getButton();
        if (button != null) {
            rightButtonContainer.setVisibility(View.VISIBLE);

            // The spacer shows only when both icon and text show; with neither, the container
            // stays visible as a bare background.
            if (button.isShowIcon() && button.isShowText()) {
                buttonIconView.setVisibility(View.VISIBLE);
                blankDividerView.setVisibility(View.VISIBLE);
                buttonTextView.setVisibility(View.VISIBLE);
            } else if (button.isShowIcon()) {
                buttonIconView.setVisibility(View.VISIBLE);
                blankDividerView.setVisibility(View.GONE);
                buttonTextView.setVisibility(View.GONE);
            } else if (button.isShowText()) {
                buttonIconView.setVisibility(View.GONE);
                blankDividerView.setVisibility(View.GONE);
                buttonTextView.setVisibility(View.VISIBLE);
            } else {
                buttonIconView.setVisibility(View.GONE);
                blankDividerView.setVisibility(View.GONE);
                buttonTextView.setVisibility(View.GONE);
            }

            // right button 大小
            int buttonWidth = 100;
            int buttonHeight = 32;
            // Non-positive sizes fall back to 100 x 32 before scaling; e.g. width 0 with mDensity
            // 2.75 gives (int) 275.0 = 275 pixels.
            buttonWidth = button.getWidth() > 0 ? button.getWidth() : buttonWidth;
            buttonHeight = button.getHeight() > 0 ? button.getHeight() : buttonHeight;
            ViewGroup.LayoutParams layoutParams = rightButtonContainer.getLayoutParams();
            layoutParams.width = (int) (buttonWidth * mDensity);
            layoutParams.height = (int) (buttonHeight * mDensity);
            rightButtonContainer.setLayoutParams(layoutParams);

            // right button 背景色和圆角
            int cornerRadius = 16;
            cornerRadius = button.getCornerRadius() > 0 ? button.getCornerRadius() : cornerRadius;
            // White is the fallback for both background and stroke, so a missing stroke color on a
            // white button draws a white stroke.
            int defaultColor = 0xFFFFFFFF;
            int backgroundColor = ColorUtils.parseColorOrDefault(button.getBackgroundColor(), defaultColor);
            GradientDrawable drawable;
            if (button.isShowStroke()) {
                // 如果需要描边
                int strokeColor = ColorUtils.parseColorOrDefault(button.getStrokeColor(), defaultColor);
                // The stroke width has no positive fallback: a missing or non-positive width stays
                // 0, and 0 is passed to the drawable.
                float strokeWidth = 0;
                strokeWidth = button.getStrokeWidth() > 0 ? button.getStrokeWidth() : strokeWidth;
                drawable = DrawableUtils.createStrokedRoundedDrawable(cornerRadius * mDensity, backgroundColor, (int) (strokeWidth * mDensity), strokeColor);
            } else {
                drawable = DrawableUtils.createRoundedDrawable(cornerRadius * mDensity, backgroundColor);
            }
            rightButtonContainer.setBackground(drawable);

            // icon
            if (button.isShowIcon()) {
                // The icon box falls back to 22 x 22 before scaling by mDensity.
                int iconWidth = 22;
                int iconHeight = 22;
                iconWidth = button.getIconWidth() > 0 ? button.getIconWidth() : iconWidth;
                iconHeight = button.getIconHeight() > 0 ? button.getIconHeight() : iconHeight;
                ViewGroup.LayoutParams iconLayoutParams = buttonIconView.getLayoutParams();
                iconLayoutParams.width = (int) (iconWidth * mDensity);
                iconLayoutParams.height = (int) (iconHeight * mDensity);
                buttonIconView.setLayoutParams(iconLayoutParams);
                // A null or empty URL uses the bundled icon_play_all directly; otherwise
                // ImageLoader shows that drawable as a placeholder until the remote image arrives.
                if (TextUtils.isEmpty(button.getIconUrl())) {
                    buttonIconView.setImageResource(R.drawable.icon_play_all);
                } else {
                    ImageLoader.with(buttonIconView)
                        .load(button.getIconUrl())
                        .placeholder(R.drawable.icon_play_all)
                        .into(buttonIconView);
                }
            }

            // text
            if (button.isShowText()) {
                buttonTextView.setText(button.getText());
                // defaultColor is reused: the white background fallback is replaced by the black
                // title color for the label.
                defaultColor = BaseApp.getApp().getResources().getColor(R.color.appbar_title_text_color_black);
                color = ColorUtils.parseColorOrDefault(button.getTextColor(), defaultColor);
                buttonTextView.setTextColor(color);
                buttonTextView.setTextSize(button.getTextSize());
            }
        } else {
            // Only the container is hidden; its children keep the visibility from an earlier bind.
            rightButtonContainer.setVisibility(View.GONE);
        }

        // Both listeners are replaced on every bind, so they capture this card's data and button
        // rather than those of a card bound earlier to this holder.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(data.getScheme())) {
                    Uri uri = Uri.parse(data.getScheme());
                    Router.getInstance().build(uri).navigate(getWeiboContext());
                }
            }
        });

        // 点击右侧按钮，优先跳转到 button scheme，没有则跳转到 card scheme
        rightButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty button scheme wins; e.g. an empty button scheme and a set card
                // scheme open the card scheme, and both empty do nothing.
                String scheme = null;
                if (button != null && !TextUtils.isEmpty(button.getScheme())) {
                    scheme = button.getScheme();
                } else {
                    scheme = data.getScheme();
                }

                if (!TextUtils.isEmpty(scheme)) {
                    Uri uri = Uri.parse(scheme);
                    Router.getInstance().build(uri).navigate(getWeiboContext());
                }
            }
        });
    }
}
