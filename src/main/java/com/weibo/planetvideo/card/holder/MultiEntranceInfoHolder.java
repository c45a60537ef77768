/*
 * Lays out one equal-width entrance view per data item in a horizontal LinearLayout, reusing views
 * kept in mItemViewList across binds. bindData reads the gap, corner radius and background color
 * from the item style, with defaults of 12 * mDensity, 12 and white. It then resizes the view list
 * to match the data, and styles, fills and wires each view in order. The list and the container's
 * children are always changed together, so they stay in the same order.
 */
package com.weibo.planetvideo.card.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.MultiEntranceInfoCard;
import com.weibo.planetvideo.card.model.data.MultiEntranceInfoData;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;
import com.weibo.planetvideo.card.view.MultiEntranceInfoItemView;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.ColorUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiEntranceInfoHolder extends BaseCardHolder {

    private final LinearLayout mLlEntranceContainer;
    /**
     * Holds the entrance views this holder added to the container, in child order; it is only ever
     * changed together with the container.
     */
    private List<MultiEntranceInfoItemView> mItemViewList;

    public MultiEntranceInfoHolder(View itemView) {
        super(itemView);
        mLlEntranceContainer = itemView.findViewById(R.id.ll_entrance_container);
        mItemViewList = new ArrayList<>();
    }

    public void bindData(MultiEntranceInfoCard cardModel) {
        if (cardModel == null || cardModel.getData() == null) {
            return;
        }

        initBaseCardStyle(cardModel.getCardStyle());

        float scale = mDensity;
        int entranceItemMargin = (int) (12 * scale);
        float radius = 12;
        int itemColor = getWeiboContext().getSourceContext().getResources().getColor(R.color.c_white);

        // When an item style exists, its gap and radius replace the defaults unconditionally, so
        // an itemGap of 0 means no gap. Its color applies only when the string is non-empty.
        if (cardModel.getCardStyle() != null
                && cardModel.getCardStyle().itemStyle != null) {
            BaseMultiItemStyle baseMultiItemStyle = cardModel.getCardStyle();
            // The gap is scaled by mDensity; for example, itemGap 8 with mDensity 3 gives 24 px.
            entranceItemMargin = (int) (baseMultiItemStyle.itemStyle.itemGap * scale);
            radius = baseMultiItemStyle.itemStyle.radius;
            if (!TextUtils.isEmpty(cardModel.getCardStyle().itemStyle.itemColor)) {
                itemColor = ColorUtils.parseColor(cardModel.getCardStyle().itemStyle.itemColor);
            }
        }

        // Grow or shrink the entrance views until they match the data size
        while (cardModel.getData().size() - mItemViewList.size() != 0) {
            if (cardModel.getData().size() - mItemViewList.size() > 0) {
                MultiEntranceInfoItemView itemView = new MultiEntranceInfoItemView(getWeiboContext().getSourceContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                mLlEntranceContainer.addView(itemView, params);
                mItemViewList.add(itemView);
            } else {
                View view = mItemViewList.get(mItemViewList.size() - 1);
                mLlEntranceContainer.removeView(view);
                mItemViewList.remove(view);
            }
        }

        for (int i = 0; i < mItemViewList.size(); i++) {
            MultiEntranceInfoItemView itemView = mItemViewList.get(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            // Only views after the first get the gap as a left margin; the first keeps its margin,
            // which is 0 for params created above.
            if (i > 0) {
                layoutParams.leftMargin = entranceItemMargin;
            }
            itemView.setBackground(DrawableUtils.createRoundedDrawable(radius, itemColor));
            itemView.setLayoutParams(layoutParams);

            MultiEntranceInfoData data = cardModel.getData().get(i);
            itemView.setData(data);
            // Each listener captures its own item; an item with an empty scheme is only reported
            // and does not navigate.
            itemView.setOnClickListener(v -> {
                CardActionHelper.performActions(getWeiboContext(), "common_action", data, cardModel);

                if (TextUtils.isEmpty(data.getScheme())) {
                    return;
                }
                Router.getInstance().build(Uri.parse(data.getScheme())).navigate(getWeiboContext());
            });
        }
    }
}
