/*
 * Draws section headers for a RecyclerView whose items carry section titles supplied by a
 * SectionProvider. getItemOffsets reserves headerHeight above each item whose title is non-empty
 * and differs from the previous item's title. onDrawOver paints a white bar with the title over
 * the visible children. The bar is pinned to the top and is pushed up by the last item of its
 * section as that item scrolls out.
 */
package com.weibo.planetvideo.editable.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

public class SectionItemDecoration extends RecyclerView.ItemDecoration {

    private TextPaint textPaint;

    private Paint.FontMetricsInt fontMetrics;

    /**
     * 提供sectionTitle，用于判断是否是header和绘制headerTitle
     */
    private SectionProvider sectionProvider;

    /**
     * 每一个item前面的空白区域
     */
    private int topOffset;

    /**
     * 分区header的高度
     */
    private int headerHeight;

    /**
     * 分区header的背景颜色
     */
    private int dividerColor;

    /**
     * 分区标签文本的颜色
     */
    private int textColor;

    /**
     * 分区标签文本的左边距
     */
    private int textPadding;

    /**
     * 顶部额外空间
     */
    private int extraTop;

    /**
     * A null provider fails at construction. topOffset and extraTop are 0dp, so items without a
     * header get no gap and each header is exactly 32dp.
     */
    public SectionItemDecoration(Context context, SectionProvider sectionProvider) {
        if (sectionProvider == null) {
            throw new IllegalArgumentException("make your RecyclerView.Adapter implements SectionHolder");
        } else {
            this.sectionProvider = sectionProvider;
            this.topOffset = KeyboardUtils.dipToPx(context, 0);

            this.headerHeight = KeyboardUtils.dipToPx(context,32);
            this.textPadding = KeyboardUtils.dipToPx(context,20);
            this.extraTop = KeyboardUtils.dipToPx(context,0);

            this.dividerColor = 0xFFFFFFFF;
            this.textColor = context.getResources().getColor(R.color.appbar_title_text_color_black);

            this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.textPaint.setTextSize(KeyboardUtils.dipToPx(context, 14));
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For position -1 the presenter's provider returns null, so no header space is reserved.
        int position = parent.getChildAdapterPosition(view);
        if (hasSectionHeader(position)) {
            outRect.top = headerHeight + extraTop;
        } else {
            outRect.top = topOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        int left = parent.getPaddingLeft();
        int childCount = parent.getChildCount();
        CharSequence preTitle = null;
        // preTitle tracks the previous visible child, so only the first visible child of each
        // section draws a header; for example, children titled A, A, B draw headers for the first
        // A and for B.
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            CharSequence title = sectionProvider.getSectionTitle(position);

            if (TextUtils.isEmpty(title) || title.equals(preTitle)){
                preTitle = title;
                continue;
            }
            preTitle = title;

            int viewBottom = view.getBottom();
            // A header sticks to the top, with its bottom at headerHeight, until its item lies
            // lower. When this item is the last of its section and its bottom rises above that
            // line, the header follows the bottom up, so the next section pushes it away.
            int headerBottom = Math.max(headerHeight, view.getTop());
            if (!title.equals(sectionProvider.getSectionTitle(position + 1)) && viewBottom < headerBottom) {
                headerBottom = viewBottom;
            }

            // draw rect
            textPaint.setColor(dividerColor);
            // textPaint is reused for the background, so its colour is set before the rectangle
            // and again before the text.
            canvas.drawRect(left, headerBottom - headerHeight, right, headerBottom, textPaint);

            // draw text
            if (null == fontMetrics) {
                fontMetrics = textPaint.getFontMetricsInt();
            }

            // 文本在header中垂直居中
            int centerY = headerBottom - (headerHeight >> 1);
            // The baseline sits half the font height below the centre, minus the descent. For
            // example, top -15, bottom 4 and descent 4 give centerY + (19 >> 1) - 4 = centerY + 5.
            int baseline = centerY
                    + ((fontMetrics.bottom - fontMetrics.top >> 1) - fontMetrics.descent);
            textPaint.setColor(textColor);
            canvas.drawText(title, 0, title.length(), left + textPadding, baseline, textPaint);
        }
    }

    /**
     * Same rule as the drawing loop. Position 0 is compared with position -1, which the
     * presenter's provider reports as null, so the first titled item always gets a header.
     */
    private boolean hasSectionHeader(int position) {
        CharSequence preTitle = sectionProvider.getSectionTitle(position - 1);
        CharSequence title = sectionProvider.getSectionTitle(position);
        return !TextUtils.isEmpty(title) && !title.equals(preTitle);
    }

    public interface SectionProvider {
        CharSequence getSectionTitle(int position);
    }
}
