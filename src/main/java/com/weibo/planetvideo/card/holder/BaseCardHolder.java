/*
 * Applies server-described card styling to a recycler item view: margins, background and padding,
 * all given in dp and scaled by the screen density read at construction. Subclasses call
 * initBaseCardStyle at the start of their own binding and then fill in content. Each styled
 * property is either set from the style or reset to a neutral value, so a recycled view does not
 * keep the previous card's look.
 */
package com.weibo.planetvideo.card.holder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.style.BaseCardStyle;
import com.weibo.planetvideo.card.model.style.Corner;
import com.weibo.planetvideo.card.model.style.Edge;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.ColorUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;

public class BaseCardHolder extends WeiboViewHolder {

    /**
     * Pixels per dp, read once from the item view's resources; every dp value in a style is
     * multiplied by it and truncated to int.
     */
    protected final float mDensity;

    public BaseCardHolder(View itemView) {
        super(itemView);
        mDensity = itemView.getResources().getDisplayMetrics().density;
        getDefaultBg();
    }

    /**
     * A null style returns early and leaves whatever margins, background and padding the view
     * already had.
     */
    protected void initBaseCardStyle(BaseCardStyle style) {
        if (style == null) {
            return;
        }

        // layout params
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (style.margin != null) {
            Edge margin = style.margin;
            // Example: margin.left 10 at density 2.75 gives (int) 27.5 = 27 px.
            lp.setMargins((int) (margin.left * mDensity), (int) (margin.top * mDensity),
                    (int) (margin.right * mDensity), (int) (margin.bottom * mDensity));
        } else {
            // Reset so a recycled view does not keep an earlier card's margins.
            lp.setMargins(0, 0, 0, 0);
        }
        itemView.setLayoutParams(lp);

        // background
        if (style.cornerRadius != null) {
            // Rounded corners take priority over the plain-colour branch; without bgColor the
            // rounded shape is filled with the transparent colour resource.
            Corner corner = style.cornerRadius;
            int color;
            if (!TextUtils.isEmpty(style.bgColor)) {
                color = ColorUtils.parseColor(style.bgColor);
            } else {
                color = BaseApp.getApp().getResources().getColor(R.color.c_transparent);
            }
            GradientDrawable drawable = DrawableUtils.createCornerDrawable(
                    corner.leftTop, corner.rightTop, corner.rightBottom, corner.leftBottom, color);
            itemView.setBackground(drawable);
        } else if (TextUtils.isEmpty(style.bgColor)) {
            // Goes through getDefaultBg so a subclass can supply its own background for styles
            // without colour or corners.
            itemView.setBackground(getDefaultBg());
        } else {
            int color = ColorUtils.parseColor(style.bgColor);
            itemView.setBackgroundColor(color);
        }

        // padding
        if (style.padding != null) {
            Edge padding = style.padding;
            itemView.setPadding((int) (padding.left * mDensity), (int) (padding.top * mDensity),
                    (int) (padding.right * mDensity), (int) (padding.bottom * mDensity));
        } else {
            itemView.setPadding(0, 0, 0, 0);
        }
    }

    protected ColorDrawable getDefaultBg() {
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
