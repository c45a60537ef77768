/*
 * Shows group headers on the combined search results page and lets a tap on one switch the search
 * type. The delegate maps SearchResultTitle items to search_result_title_layout. Each bind sets
 * the left and right texts and the divider. A click posts a SearchTypeEvent carrying the item's
 * type on MainThreadBus for any subscriber.
 */
package com.weibo.planetvideo.singleton.videoadapter;

import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.singleton.model.SearchResultTitle;

//搜索结果总页的分组标题适配器

public class SearchResultTitleAdapter extends LayoutDelegate {

    @Override
    protected void onBindViewHolder(Object item, WeiboViewHolder holder, int position) {
        // The casts assume SearchResultTitle items and holders from wrapViewHolder.
        bindItem((SearchResultTitle) item, (ItemViewHolder) holder, position);
    }

    protected void bindItem(SearchResultTitle item, ItemViewHolder holder, int position) {
        ((SearchResultTitleViewHolder) holder).bind(item);
    }

    @Override
    public ItemViewHolder wrapViewHolder(View view) {
        return new SearchResultTitleViewHolder(view);
    }

    @Override
    public Class getModelType() {
        return SearchResultTitle.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_result_title_layout;
    }

    /**
     * This is an inner, non-static class, so creating it needs an enclosing
     * SearchResultTitleAdapter instance. The holder's click handler supplies its own.
     */
    public class SearchTypeEvent {
        public int type;

        public SearchTypeEvent(int type) {
            this.type = type;
        }
    }

    public class SearchResultTitleViewHolder extends ItemViewHolder {

        private final View itemView;

        public SearchResultTitleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Views are looked up on every bind rather than cached in the constructor.
         */
        public void bind(SearchResultTitle item) {
            ((TextView) itemView.findViewById(R.id.left_title)).setText(item.getTop_left_text());
            ((TextView) itemView.findViewById(R.id.right_title)).setText(item.getTop_right_text());
            // Both branches set the divider's visibility, so a recycled header does not keep the
            // previous state.
            if (item.hasLine) {
                itemView.findViewById(R.id.has_line).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.has_line).setVisibility(View.GONE);
            }
            itemView.setOnClickListener((view) -> onItemClick(item, view));
        }

        private void onItemClick(SearchResultTitle item, View view) {
            //通知切换到该分组对应的搜索类型
            MainThreadBus.getInstance().post(new SearchResultTitleAdapter.SearchTypeEvent(item.getType()));
        }
    }
}
