/*
 * Sets margins, corner radius and background color on one item of a horizontal RecyclerView row
 * from a BaseMultiItemStyle. When the style or its itemStyle is null it falls back to a 12dp gap,
 * radius 12 and a transparent color. Callers pass the item's position and the list size so that
 * the first and last items get the outer offsets instead of the gap.
 */
package com.weibo.planetvideo.card;

import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.ColorUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;

public class CardStyleHelper {
    public static void applyItemStyle(View itemView, BaseMultiItemStyle style, int itemCount, int pos) {
        float density = BaseApp.getApp().getResources().getDisplayMetrics().density;
        // The default gap is 12dp in pixels, e.g. 24 px at density 2; style values read below are
        // multiplied by density the same way.
        int itemGap = (int) (12 * density);
        int leftOffset = 0;
        int rightOffset = 0;

        float radius = 12;
        int color = BaseApp.getApp().getResources().getColor(R.color.c_transparent);
        if (style != null) {
            if (style.itemStyle != null) {
                itemGap = (int) (style.itemStyle.itemGap * density);
                // The outer offsets are read only when itemStyle is present, so a style whose
                // itemStyle is null keeps both offsets at 0.
                leftOffset = (int) (style.leftOffset * density);
                rightOffset = (int) (style.rightOffset * density);
                radius = style.itemStyle.radius;
                if (!TextUtils.isEmpty(style.itemStyle.itemColor)) {
                    color = ColorUtils.parseColor(style.itemStyle.itemColor);
                }
            }
        }

        // The cast requires the item's params to be RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Example with 3 items: pos 0 gets leftOffset and the gap on the right, pos 1 gets 0 and
        // the gap, pos 2 gets 0 and rightOffset; a single item gets both offsets. Both margins are
        // assigned on every call so a recycled view does not keep values from an earlier position.
        if (pos == itemCount - 1) {
            layoutParams.rightMargin = rightOffset;
        } else {
            layoutParams.rightMargin = itemGap;
        }
        if (pos == 0) {
            layoutParams.leftMargin = leftOffset;
        } else {
            layoutParams.leftMargin = 0;
        }

        //处理背景，如果有卡片的话处理卡片背景色
        if(itemView instanceof CardView){
            ((CardView)itemView).setRadius((radius*density));
            ((CardView)itemView).setCardBackgroundColor(color);
        }else{
            // Here radius is passed unscaled, unlike the CardView branch, which multiplies it by
            // density.
            itemView.setBackground(DrawableUtils.createRoundedDrawable(radius, color));
        }
        // Writing the params back requests a new layout so the changed margins take effect.
        itemView.setLayoutParams(layoutParams);
    }
}
