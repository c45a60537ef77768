/*
 * Shows search suggestions, where each item is a Pair of a SuggestionItem and the current query
 * string. wrapViewHolder is overridden so every row gets a SuggestionHolder that caches its title
 * TextView. Binding colours the first occurrence of the query inside the suggestion text. Tapping
 * a row posts a TextHolder with the suggestion text on MainThreadBus.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.singleton.config.TextHolder;
import com.weibo.planetvideo.singleton.model.SuggestionItem;

/**
 * Declared over raw Pair, so getModelType matches any Pair; bindSuggestion assumes the first
 * element is a SuggestionItem and the second a String.
 */
public class SuggestionAdapter extends LayoutDelegate<Pair> {
    @Override
    protected void onBindViewHolder(Pair item, ItemViewHolder viewHolder, int position) {
        bindSuggestion(item, viewHolder, position);
    }

    @Override
    public ItemViewHolder wrapViewHolder(View view) {
        // The cast in bindSuggestion depends on this override producing a SuggestionHolder for
        // every row.
        return new SuggestionHolder(view);
    }

    /**
     * The raw Pair from onBindViewHolder reaches this typed parameter through an unchecked
     * conversion.
     */
    protected void bindSuggestion(Pair<SuggestionItem, String> item, ItemViewHolder viewHolder, int position) {
        ((SuggestionHolder)viewHolder).bindSuggestionItem(item);
    }

    @Override
    public Class getModelType() {
        return Pair.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.suggestions_item;
    }

    public class SuggestionHolder extends ItemViewHolder {
        /**
         * Holds the same view passed to the superclass constructor.
         */
        private final View itemView;
        private final TextView titleText;

        public SuggestionHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Looked up once per holder, not on every bind.
            titleText = (TextView) itemView.findViewById(R.id.item_title_text);
        }

        private void onItemClick(Pair pair, View view) {
            // Only the suggestion text is posted; the query in pair.second is not sent.
            MainThreadBus.getInstance().post(new TextHolder(((SuggestionItem)pair.first).text));
        }

        public void bindSuggestionItem(final Pair<SuggestionItem, String> pair) {
            itemView.setOnClickListener(v -> onItemClick(pair, v));
            // pair.second must be non-null, since String.indexOf throws NullPointerException on
            // null. With the text "cat videos" and the query "vid", keyIndex is 4 and the span is
            // 4 to 7. An empty query gives index 0 and an empty span.
            int keyIndex = pair.first.text.indexOf(pair.second);
            if (keyIndex > -1) {
                SpannableString spannableString = new SpannableString(pair.first.text);
                spannableString.setSpan(new ForegroundColorSpan(AppHelper.getAppContext().getResources().getColor(R.color.c_ff4f54)),
                        keyIndex, keyIndex + pair.second.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                titleText.setText(spannableString);
            } else {
                titleText.setText(pair.first.text);
            }
        }
    }
}
