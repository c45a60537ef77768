/*
 * Renders a horizontal row of tag views built from VideoTag objects and hides itself when there is
 * nothing to show. Every constructor starts the view as GONE, and setData and fillTags clear old
 * children and turn visible only for non-empty input. createTagView picks text size, colors,
 * padding and background from the tag's style number. Styles 1 and 3 navigate through Router to
 * the tag's schema when tapped, but only when the Context is a StatisticsContext. fillTags
 * measures each new view at its natural size to pack as many as fit into one row, while the
 * single-tag setData caps one tag at a given width.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoTag;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

import java.util.List;

public class TagContainerView extends LinearLayout {
    /**
     * Text size in dp used only by style 0 tags; the other styles use fixed sizes.
     */
    private float textSize = 12;

    /**
     * Corner radius passed to the rounded background drawable of style 0 tags.
     */
    private float tagRadius = 2;

    public TagContainerView(Context context) {
        super(context);
        hide();
    }

    public TagContainerView(Context context, AttributeSet set) {
        super(context, set);
        hide();
    }

    public TagContainerView(Context context, AttributeSet set, int i) {
        super(context, set, i);
        hide();
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTagRadius(float tagRadius) {
        this.tagRadius = tagRadius;
    }

    /**
     * Adds every tag with no width check, each ellipsized at the end and spaced 4dp apart; null or
     * empty input only hides the container, leaving any old children in place.
     */
    public void setData(List<VideoTag> list) {
        if (list != null && list.size() >= 1) {
            removeAllViews();
            setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                // Each tag wraps its own width and fills the row's height.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                if (i != 0) {
                    layoutParams.leftMargin = KeyboardUtils.dpToPx(4);
                }
                addView(createTagView(list.get(i), TextUtils.TruncateAt.END), layoutParams);
            }
        } else {
            hide();
        }
    }

    /**
     * Adds as many tags as fit in one row; returns how many were placed (at least 1 for a non-empty list).
     */
    public int fillTags(List<VideoTag> list, boolean flag) {
        // The row limit comes from the cached screen width minus 40dp, not from this view's own
        // measured width.
        int maxWidth = DisplayUtils.getCachedScreenWidth(getContext()) - KeyboardUtils.dpToPx(40);
        int i = 0;
        if (list == null || list.size() < 1) {
            hide();
            return 0;
        }
        removeAllViews();
        setVisibility(View.VISIBLE);
        int totalWidth = 0;
        // Null entries are skipped but still advance i, so the returned count is of list
        // positions, not of added views.
        while (i < list.size()) {
            VideoTag videoTag = list.get(i);
            if (videoTag != null) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                if (i != 0) {
                    layoutParams.leftMargin = KeyboardUtils.dpToPx(8);
                }
                View createTagView = createTagView(videoTag);
                // totalWidth sums margins and natural widths. With a limit of 300, views of 120
                // and 150 and a margin of 24, the sums are 120 and 294, so both are added; a third
                // view of 50 brings 368 and the method returns 2.
                totalWidth += layoutParams.leftMargin + measureViewWidth(createTagView);
                if (totalWidth > maxWidth) {
                    // If even the first view overflows it is still added, so at least one tag is
                    // shown and counted.
                    if (getChildCount() == 0) {
                        addView(createTagView, layoutParams);
                        return i + 1;
                    }
                    // Returns the position of the first tag left out, which is also how many list
                    // positions were used.
                    return i;
                } else {
                    addView(createTagView, layoutParams);
                }
            }
            i++;
        }
        // Every tag fitted; when the list holds nulls this child count is smaller than
        // list.size().
        return getChildCount();
    }

    /**
     * Shows one tag, ellipsized at the end. If its natural width exceeds width, the layout width
     * is fixed to width so the text is cut with an ellipsis; otherwise it wraps its content.
     */
    public void setData(VideoTag videoTag, int width) {
        if (videoTag == null) {
            hide();
            return;
        }
        removeAllViews();
        setVisibility(View.VISIBLE);
        View createTagView = createTagView(videoTag, TextUtils.TruncateAt.END);
        int measureViewWidth = measureViewWidth(createTagView);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (measureViewWidth > width) {
            layoutParams.width = width;
        }
        addView(createTagView, layoutParams);
    }

    /**
     * UNSPECIFIED specs yield the view's natural single-line width, independent of this
     * container's size.
     */
    private int measureViewWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * Factory variant without ellipsizing, used by fillTags.
     */
    private View createTagView(VideoTag videoTag) {
        return createTagView(videoTag, (TextUtils.TruncateAt) null);
    }

    /**
     * Style 0 gets padding, the configurable text size and a rounded tinted background; style 1
     * grey text with a trailing icon; style 3 padding, a 40dp minimum width and a drawable
     * background; any other style plain grey 11dp text.
     */
    private View createTagView(VideoTag videoTag, TextUtils.TruncateAt truncateAt) {
        TextView textView;
        if (videoTag.getTag_style() == 0) {
            textView = new TextView(getContext());
            textView.setPadding(KeyboardUtils.dpToPx(4), KeyboardUtils.dpToPx(0), KeyboardUtils.dpToPx(4), KeyboardUtils.dpToPx(0));
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setText(videoTag.getTag_text());
            textView.setTextColor(getResources().getColor(R.color.c_ff4f54));
            textView.setBackground(DrawableUtils.createRoundedDrawable(tagRadius, getContext().getResources().getColor(R.color.c_ffeff0)));
        } else if (videoTag.getTag_style() == 1) {
            TextView textView2 = new TextView(getContext());
            textView2.setPadding(KeyboardUtils.dpToPx(0), 0, KeyboardUtils.dpToPx(6), 0);
            textView2.setSingleLine();
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView2.setGravity(Gravity.CENTER);
            textView2.setText(videoTag.getTag_text());
            textView2.setTextColor(getResources().getColor(R.color.c_828282));
            textView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_tag_icon_more, 0);
            textView2.setCompoundDrawablePadding(KeyboardUtils.dpToPx(4));
            // The click handler casts the Context to StatisticsContext, so the listener is
            // attached only when that cast will succeed.
            if (getContext() instanceof StatisticsContext) {
                textView2.setOnClickListener(v -> openTag(videoTag, v));
            }
            // Styles 1 and 3 return here, so truncateAt is not applied to them; only style 0 and
            // the default style are ellipsized.
            return textView2;
        } else if (videoTag.getTag_style() == 3) {
            TextView textView3 = new TextView(getContext());
            textView3.setPadding(KeyboardUtils.dpToPx(10), 0, KeyboardUtils.dpToPx(10), 0);
            textView3.setMinWidth(KeyboardUtils.dpToPx(40));
            textView3.setSingleLine();
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView3.setGravity(Gravity.CENTER);
            textView3.setText(videoTag.getTag_text());
            textView3.setTextColor(getResources().getColor(R.color.c_737375));
            textView3.setBackground(getResources().getDrawable(R.drawable.bg_video_tag_3));
            if (getContext() instanceof StatisticsContext) {
                textView3.setOnClickListener(v -> openTagSchema(videoTag, v));
            }
            return textView3;
        } else {
            textView = new TextView(getContext());
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            textView.setGravity(Gravity.CENTER);
            textView.setText(videoTag.getTag_text());
            textView.setTextColor(getResources().getColor(R.color.c_828282));
        }
        if (truncateAt != null) {
            textView.setEllipsize(truncateAt);
        }
        return textView;
    }

    private void openTag(final VideoTag videoTag, View view) {
        // Parses the tag's schema string into a Uri and routes to it with the hosting
        // StatisticsContext.
        Router.getInstance().build(Uri.parse(videoTag.getTag_schema())).navigate((StatisticsContext) getContext());
    }

    private void openTagSchema(final VideoTag videoTag, View view) {
        Router.getInstance().build(Uri.parse(videoTag.getTag_schema())).navigate((StatisticsContext) getContext());
    }
}
