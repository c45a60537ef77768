/*
 * Fills a seven-column grid each time the panel becomes visible: reload rebuilds two parallel
 * lists, the emotions and their package types, from the recent package and then each package in
 * EmotionManager.emotionPackages, and the adapter shows them after a fixed delete cell at position
 * 0. A tap on an emotion records it as recent through EmotionManager and reports it to the
 * listener; with no listener set, taps do nothing and nothing is recorded.
 */
package com.weibo.planetvideo.framework.widget.emotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.widget.emotion.Emotion;
import com.weibo.planetvideo.framework.widget.emotion.EmotionManager;
import com.weibo.planetvideo.framework.widget.emotion.EmotionPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The emotion keyboard: the recently used emotions, then every loaded package, with a delete key
 * first. A tap reports the emotion's icon resource, its Chinese name and its package type; the
 * delete key reports R.drawable.emotion_delete_icon with no name.
 */
public class EmotionMixturePanel extends FrameLayout {

    public interface OnEmotionClickedListener {
        /**
         * type is the package type narrowed to a byte; the delete key reports 0.
         */
        void onEmotionClicked(int resId, String chsName, byte type);
    }

    private static final int COLUMNS = 7;

    /**
     * emotions and types stay the same length, index i of one matching index i of the other; grid
     * position p shows index p - 1.
     */
    private final List<Emotion> emotions = new ArrayList<>();
    private final List<Byte> types = new ArrayList<>();
    private OnEmotionClickedListener listener;
    private GridView gridView;
    private EmotionAdapter adapter;

    public EmotionMixturePanel(Context context) {
        this(context, null);
    }

    public EmotionMixturePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionMixturePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new EmotionAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnEmotionClickedListener(OnEmotionClickedListener listener) {
        this.listener = listener;
    }

    /**
     * The recent row follows the latest picks each time the panel is shown.
     */
    @Override
    public void setVisibility(int visibility) {
        // Reload runs before super.setVisibility, so the grid already holds fresh data when it
        // appears; hiding leaves the lists as they are.
        if (visibility == VISIBLE) {
            reload();
        }
        super.setVisibility(visibility);
    }

    private void reload() {
        emotions.clear();
        types.clear();
        // An emotion that is both recent and in a package appears twice, once in each section.
        addPackage(EmotionManager.buildRecentPackage(getContext()));
        for (EmotionPackage pkg : EmotionManager.emotionPackages) {
            addPackage(pkg);
        }
        adapter.notifyDataSetChanged();
    }

    private void addPackage(EmotionPackage pkg) {
        // A missing package, or one without an emotion list, is skipped, so the two lists stay in
        // step.
        if (pkg == null || pkg.getEmotions() == null) {
            return;
        }
        for (Emotion emotion : pkg.getEmotions()) {
            emotions.add(emotion);
            // Stored per emotion, so a click can report the package it came from.
            types.add((byte) pkg.getType());
        }
    }

    private void onItemClicked(int position) {
        if (listener == null) {
            return;
        }
        // Position 0 is the delete key, which is why emotion positions are shifted by one.
        if (position == 0) {
            listener.onEmotionClicked(R.drawable.emotion_delete_icon, null, (byte) 0);
            return;
        }
        Emotion emotion = emotions.get(position - 1);
        // The pick is recorded before the listener runs, but the recent section shows it only
        // after the next reload.
        EmotionManager.addRecent(emotion);
        listener.onEmotionClicked(emotion.getResId(), emotion.getChsName(), types.get(position - 1));
    }

    private class EmotionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell more than there are emotions, for the delete key; with no emotions the grid
            // shows the delete key alone.
            return emotions.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : emotions.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is always an ImageView, since this adapter creates nothing else.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                // Each new cell is 44dp tall and as wide as its stretched column.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                        getResources().getDisplayMetrics());
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            if (position == 0) {
                imageView.setImageResource(R.drawable.emotion_delete_icon);
            } else {
                Emotion emotion = emotions.get(position - 1);
                // Emotions whose resource id EmotionManager.isDefaultResId accepts get their
                // drawable from loadDrawable; all others are set from their resource id.
                if (EmotionManager.isDefaultResId(emotion.getResId())) {
                    imageView.setImageDrawable(EmotionManager.loadDrawable(emotion));
                } else {
                    imageView.setImageResource(emotion.getResId());
                }
            }
            return imageView;
        }
    }
}
