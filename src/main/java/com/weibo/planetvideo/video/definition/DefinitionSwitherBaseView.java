/*
 * A panel inflated from common_select_view that lists the quality items QualityHelper builds for a
 * source and player, plus a cancel row. setData replaces the list and the selected quality, and
 * the selected row is drawn in the highlight color with a mark. Tapping a row whose quality
 * differs from the selected one reports it through OnItemClickListener.onItemClick, and tapping
 * cancel calls onCancel. setPanelRight places the panel at the right or bottom edge, and touch
 * handling keeps the parent from taking gestures that start inside.
 */
package com.weibo.planetvideo.video.definition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.video.screencast.DividerItemDecoration2;

import java.util.List;

public class DefinitionSwitherBaseView extends RelativeLayout {

    private LinearLayout selectLayout;
    protected RecyclerView recyclerView;
    private TextView cancelView;
    private QualityAdapter adapter;
    private int textColor;
    private OnItemClickListener selectionListener;

    /**
     * Holds -1 until the first setData call.
     */
    private int selectedQuality = -1;

    public DefinitionSwitherBaseView(Context context) {
        super(context);
        init(context);
    }

    public DefinitionSwitherBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_select_view, this, true);
        selectLayout = (LinearLayout) findViewById(R.id.select_layout);
        recyclerView = (RecyclerView) findViewById(R.id.select_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new QualityAdapter();
        recyclerView.setAdapter(adapter);
        cancelView = (TextView) findViewById(R.id.cancel_select);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onCancel();
                }
            }
        });
        // This is the default color for unselected rows and the cancel text; setTextColor
        // overrides it, and the controller sets white.
        this.textColor = getResources().getColor(com.weibo.planetvideo.video.R.color.c_222222);
    }

    /**
     * With true, the panel is 250dp wide at full height against the right edge; with false, it is
     * full width with wrapped height at the bottom. The cancel row is hidden in both cases.
     */
    public void setPanelRight(boolean isLong) {
        RelativeLayout.LayoutParams params = null;
        if (isLong) {
            setCacheVisible(false);
            params = new RelativeLayout.LayoutParams((int) AppHelper.dp2px(getContext(), 250), ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            selectLayout.setBackgroundResource(R.drawable.right_black_bg);
        } else {
            setCacheVisible(false);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            selectLayout.setBackgroundResource(R.drawable.dialog_black_bg);
        }
        selectLayout.setLayoutParams(params);
    }

    /**
     * Only the dialog calls this, so only the dialog list gets dividers between rows.
     */
    public void setListViewDivider() {
        DividerItemDecoration2 itemDecorator = new DividerItemDecoration2(getContext(), 1);
        itemDecorator.setDivider(getResources().getDrawable(R.drawable.common_line));
        recyclerView.addItemDecoration(itemDecorator);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.selectionListener = listener;
    }

    /**
     * The stored color is applied when rows are bound, so rows already on screen keep the old
     * color until they are rebound.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        cancelView.setTextColor(textColor);
    }

    public void setCacheVisible(boolean visible) {
        if (visible) {
            cancelView.setVisibility(VISIBLE);
        } else {
            cancelView.setVisibility(GONE);
        }
    }

    public void setData(VideoSource mSource, VideoPlayer mPlayer) {
        // The list and the selection are replaced together, then the whole adapter is refreshed.
        adapter.items = QualityHelper.getQualityItems(mSource, mPlayer);
        selectedQuality = QualityHelper.getUserSelectedQuality(mSource, mPlayer);
        adapter.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(QualityItem quality);

        void onCancel();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QualityItem quality = (QualityItem) v.getTag();
            // A tap on the row that is already selected is ignored. For example, with 720
            // selected, tapping 720 reports nothing; with auto (0) selected, tapping auto reports
            // nothing either.
            if (quality != null && quality.displayQuality != selectedQuality) {
                if (selectionListener != null) {
                    selectionListener.onItemClick(quality);
                }
            }
        }
    };

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView selectedMark;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.item_text);
            this.selectedMark = (TextView) itemView.findViewById(R.id.item_selected);
        }
    }

    private class QualityAdapter extends RecyclerView.Adapter {

        List<QualityItem> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_select_item_view, parent, false);
            // All rows share one listener, which finds its item through the tag set in bindItem.
            itemView.setOnClickListener(itemClickListener);
            return new ItemViewHolder(itemView);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            QualityItem item = items.get(position);
            final Context context = DefinitionSwitherBaseView.this.getContext();
            if (item != null) {
                // The row whose displayQuality equals selectedQuality gets color c_ff595e and a
                // selected mark. Other rows use textColor and an empty mark.
                if (selectedQuality == item.displayQuality) {
                    holder.titleText.setText(item.displayText);
                    holder.titleText.setTextColor(context.getResources().getColor(com.weibo.planetvideo.video.R.color.c_ff595e));
                    holder.selectedMark.setText("  \u2022");
                } else {
                    holder.titleText.setText(item.displayText);
                    holder.titleText.setTextColor(DefinitionSwitherBaseView.this.textColor);
                    holder.selectedMark.setText("");
                }
            }
            // The tag is set even when the item is null, and the click listener skips a null tag.
            holder.itemView.setTag(item);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setData supplies a list.
            return items != null ? items.size() : 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // On touch down the parent is asked not to intercept, so gestures starting in the
                // panel stay in the panel. On up or cancel the parent is allowed to intercept
                // again, and the panel's own interception follows the superclass.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
