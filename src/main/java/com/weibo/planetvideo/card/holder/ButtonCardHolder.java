/*
 * Renders a configurable button card. Hard-coded defaults (white text, size 14, centered, radius
 * 16, red background, 123x32 dp) are overridden field by field from ButtonCardData. The colors are
 * then applied, the size is set in pixels, corners are rounded by outline clipping, and the button
 * is aligned through its container's gravity. A click opens the data's scheme through the router
 * and then posts a ButtonClickEvent on the main-thread bus.
 */
package com.weibo.planetvideo.card.holder;

import android.graphics.Outline;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.ButtonCard;
import com.weibo.planetvideo.card.model.data.ButtonCardData;
import com.weibo.planetvideo.friends.ButtonClickEvent;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.ColorUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

/**
 * “按钮样式” Card 的 Holder
 */
public class ButtonCardHolder extends BaseCardHolder {

    private final LinearLayout mLlButtonContainer;
    private final Button mButtonView;

    public ButtonCardHolder(View itemView) {
        super(itemView);
        mLlButtonContainer = itemView.findViewById(R.id.ll_button_container);
        mButtonView = itemView.findViewById(R.id.button_view);
    }

    public void bindData(ButtonCard card) {
        if (card == null) {
            return;
        }
        initBaseCardStyle(card.getCardStyle());
        // Defaults apply in full when the card has no data, and per field when a value is missing
        // or out of range.
        int textColor = getWeiboContext().getSourceContext().getResources().getColor(R.color.c_white);
        float textSize = 14;
        String text = "";
        int alignCode = Gravity.CENTER;
        float radius = 16;
        int bgColor = getWeiboContext().getSourceContext().getResources().getColor(R.color.c_ff4f54);
        int width = 123;
        int height = 32;
        ButtonCardData data = card.getData();
        if (data != null) {
            // 1 居左, 2 居中, 3 居右
            switch (data.getAlign()) {
                case 1:
                    alignCode = Gravity.LEFT;
                    break;
                case 2:
                    alignCode = Gravity.CENTER;
                    break;
                case 3:
                    alignCode = Gravity.RIGHT;
                    break;
                // Any other align code keeps CENTER.
                default:
            }
            if (!TextUtils.isEmpty(data.getText_color())) {
                textColor = ColorUtils.parseColor(data.getText_color());
            }
            // Text size and text are taken as they are whenever data exists, with no fallback,
            // unlike the guarded fields around them.
            textSize = data.getText_size();
            text = data.getText();

            if (!TextUtils.isEmpty(data.getBg_color())) {
                bgColor = ColorUtils.parseColor(data.getBg_color());
            }
            // Zero is accepted and gives square corners; only a negative value keeps 16.
            if (data.getRadius() >= 0) {
                radius = data.getRadius();
            }
            // Width and height replace the defaults only when positive.
            if (data.getWidth() > 0) {
                width = data.getWidth();
            }
            if (data.getHeight() > 0) {
                height = data.getHeight();
            }
        }

        mButtonView.setBackgroundColor(bgColor);
        // The float overload interprets the size in sp.
        mButtonView.setTextSize(textSize);
        mButtonView.setTextColor(textColor);
        mButtonView.setText(text);
        // Converts dp to pixels using the display density, e.g. 16 dp at density 3 gives 48 px.
        final float realRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP
                , radius
                , getWeiboContext().getSourceContext().getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = mButtonView.getLayoutParams();
        // height and width are dp values, e.g. the default 32 and 123.
        params.height = KeyboardUtils.dpToPx(height);
        params.width = KeyboardUtils.dpToPx(width);
        mButtonView.setLayoutParams(params);
        // Clipping to the outline crops the background color to a round rectangle sized from the
        // view's current width and height.
        mButtonView.setClipToOutline(true);
        mButtonView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // 指定裁剪区域为圆角矩形
                outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), realRadius);
            }
        });
        mLlButtonContainer.setGravity(alignCode);
        mButtonView.setOnClickListener(v -> {
            // Nothing happens without data or with an empty scheme; navigation comes before the
            // event is posted.
            if (data != null && !TextUtils.isEmpty(data.getScheme())) {
                Router.getInstance().build(Uri.parse(data.getScheme())).navigate(getWeiboContext());
                MainThreadBus.getInstance().post(new ButtonClickEvent());
            }
        });
    }
}
