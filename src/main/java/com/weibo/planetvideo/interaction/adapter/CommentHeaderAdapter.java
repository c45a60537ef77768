/*
 * Binds the comment list header: a comment count and, for header type 0, a pair of newest and
 * hottest sort tabs. A tab tap does not re-sort here; it posts a SortEvent on the main-thread bus,
 * and the highlighted tab follows the sort type in the bound item. profileMode picks the layout
 * and whether the count is written. The tab views are cached in fields on each bind, so they
 * always point at the most recently bound header.
 */
package com.weibo.planetvideo.interaction.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.interaction.event.SortEvent;
import com.weibo.planetvideo.interaction.model.CommentHeaderData;

public class CommentHeaderAdapter extends LayoutDelegate<CommentHeaderData> {
    private TextView tabHot;
    private TextView tabNew;
    private View sortTabLayout;
    private final boolean profileMode;
    private boolean sortTabVisible = true;

    public CommentHeaderAdapter(boolean profileMode) {
        super();
        this.profileMode = profileMode;
    }

    @Override
    public int getLayoutId() {
        // The layout depends on profileMode, so the view ids looked up in bindHeader must exist in
        // both layouts.
        return profileMode ? R.layout.profile_tab_header : R.layout.comment_youtube_comment_count_header;
    }

    @Override
    public Class<CommentHeaderData> getModelType() {
        return CommentHeaderData.class;
    }

    @Override
    protected void onBindViewHolder(CommentHeaderData item, ItemViewHolder holder, int position) {
        bindHeader(item, holder, position);
    }

    protected void bindHeader(CommentHeaderData item, ItemViewHolder holder, int position) {
        // Type 0 shows the sort tabs; any other value hides both tabs. For type 0 the count is
        // written only in profile mode and only when non-empty.
        if (item.getHeaderType() == 0) {
            if (!TextUtils.isEmpty(item.getCommentCount()) && profileMode) {
                holder.setText(R.id.comment_count, item.getCommentCount());
            }

            // These lookups must come before updateTabColors, which colours whatever views the
            // fields hold.
            sortTabLayout = holder.findView(R.id.sort_tab_layout);
            tabNew = (TextView) holder.findView(R.id.tab_new);
            tabHot = (TextView) holder.findView(R.id.tab_hot);
            tabNew.setVisibility(View.VISIBLE);
            tabHot.setVisibility(View.VISIBLE);

            // Static method references keep the listeners from holding this adapter.
            tabNew.setOnClickListener(CommentHeaderAdapter::onNewTabClick);
            tabHot.setOnClickListener(CommentHeaderAdapter::onHotTabClick);

            // For example, sort type 1 darkens the hot tab and greys the new tab; any value other
            // than 0 or 1 leaves the colours as they were on the reused view.
            updateTabColors(item.getSortType());

            // Only the non-profile layout gets 20dp padding on every side, converted to pixels.
            if (!profileMode) {
                holder.findView(R.id.root).setPadding(KeyboardUtils.dpToPx(20.0F), KeyboardUtils.dpToPx(20.0F),
                    KeyboardUtils.dpToPx(20.0F), KeyboardUtils.dpToPx(20.0F));
            }

            // The flag is read only at bind time, so changing it shows only after the header is
            // bound again.
            if (sortTabVisible) {
                sortTabLayout.setVisibility(View.VISIBLE);
            } else {
                sortTabLayout.setVisibility(View.GONE);
            }
        } else {
            // Unlike the type 0 branch, the count is written here without an emptiness check.
            if (profileMode) {
                holder.setText(R.id.comment_count, item.getCommentCount());
            }

            // Only the two tabs are hidden here; the sort tab container's visibility is left
            // unchanged.
            holder.findView(R.id.tab_new).setVisibility(View.GONE);
            holder.findView(R.id.tab_hot).setVisibility(View.GONE);
        }
    }

    private static void onNewTabClick(View v) {
        // 切换到最新
        MainThreadBus.getInstance().post(new SortEvent(0));
    }

    private static void onHotTabClick(View v) {
        // 切换到最热
        MainThreadBus.getInstance().post(new SortEvent(1));
    }

    // 0: newest tab highlighted, 1: hottest tab highlighted
    private void updateTabColors(int type) {
        // Matches the values the tab clicks post: 0 for the newest tab and 1 for the hottest.
        switch (type) {
            case 0:
                tabNew.setTextColor(AppHelper.getAppContext().getResources().getColor(R.color.c_393a40));
                tabHot.setTextColor(AppHelper.getAppContext().getResources().getColor(R.color.c_a1a1a6));

                break;

            case 1:
                tabHot.setTextColor(AppHelper.getAppContext().getResources().getColor(R.color.c_393a40));
                tabNew.setTextColor(AppHelper.getAppContext().getResources().getColor(R.color.c_a1a1a6));
                break;

            default:
                break;
        }
    }

    /**
     * Affects only later binds of the header.
     */
    public void setSortTabVisible(boolean b) {
        sortTabVisible = b;
    }
}
