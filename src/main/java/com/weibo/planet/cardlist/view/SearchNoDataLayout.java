/*
 * Builds a vertical white panel shown for an empty search. It holds a centred no-results message,
 * a centred "guess you like" heading and, below them, a RecommendSearchLabelLayout of recommended
 * labels. setLabelClickListener passes a click listener through to those labels.
 */
package com.weibo.planet.cardlist.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.framework.utils.DimenUtils;
import com.weibo.planetvideo.R;

public class SearchNoDataLayout extends LinearLayout {
    private RecommendSearchLabelLayout recommendLayout;

    public SearchNoDataLayout(Context context) {
        this(context, null);
    }

    public SearchNoDataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchNoDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        recommendLayout = new RecommendSearchLabelLayout(getContext());
        TextView tvNoData = new TextView(getContext());
        tvNoData.setText("抱歉，没有找到相关内容");
        tvNoData.setTextColor(getResources().getColor(R.color.theme_color_2));
        tvNoData.setTextSize(15f);
        // The 32 dp above and 66 dp below the message separate it from the top edge and from the
        // recommendation heading.
        tvNoData.setPadding(0, DimenUtils.dpToPx(32f), 0, DimenUtils.dpToPx(66f));
        tvNoData.setGravity(Gravity.CENTER);
        addView(tvNoData, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView tvRecommendLike = new TextView(getContext());
        tvRecommendLike.setText("猜你喜欢");
        tvRecommendLike.setTextColor(getResources().getColor(R.color.theme_color_4));
        tvRecommendLike.setTextSize(15f);
        tvRecommendLike.setPadding(0, 0, 0, DimenUtils.dpToPx(10f));
        tvRecommendLike.setGravity(Gravity.CENTER);
        addView(tvRecommendLike, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // This instance is the one added to the panel and the one that setLabelClickListener
        // forwards to.
        recommendLayout = new RecommendSearchLabelLayout(getContext());
        recommendLayout.setTextGravity(Gravity.CENTER);
        recommendLayout.setGravity(Gravity.CENTER);
        recommendLayout.setOrientation(VERTICAL);
        addView(recommendLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setBackgroundColor(Color.WHITE);
    }

    public void setLabelClickListener(RecommendSearchLabelLayout.ClickListener listener) {
        // Only the recommendation labels report clicks; the two headings have no listeners.
        recommendLayout.setLabelClickListener(listener);
    }
}
