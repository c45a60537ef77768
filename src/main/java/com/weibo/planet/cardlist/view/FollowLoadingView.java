/*
 * Follow button that shows either a follow label or a progress indicator. The content is inflated
 * once in the constructor and added as the only child; setFollow switches the selected state and
 * the label, and setLoading swaps the label for the progress bar.
 */
package com.weibo.planet.cardlist.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weibo.planet.framework.widget.WbProgressBar;
import com.weibo.planetvideo.R;

public class FollowLoadingView extends FrameLayout {

    private View contentView;

    private WbProgressBar progressBar;

    private TextView followText;

    private boolean loading = false;

    public FollowLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public FollowLoadingView(Context context) {
        this(context, null);
    }

    public FollowLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        // Inflated without a parent, so layout params from the XML root are dropped and addView
        // gives default ones.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.follow_loading_layout, null);
        progressBar = (WbProgressBar) contentView.findViewById(R.id.follow_progress);
        progressBar.setPaintColor(Color.BLACK);
        followText = (TextView) contentView.findViewById(R.id.follow_text);
        addView(contentView);
    }

    public void setThemeBg(int resId) {
        contentView.setBackgroundResource(resId);
    }

    public void setFollow(boolean isFollow) {
        // Both this view and the label get the selected state; true shows the followed label,
        // false the follow label.
        setSelected(isFollow);
        followText.setSelected(isFollow);
        followText.setText(isFollow ? "已关注" : "关注");
    }

    public void setLoading(boolean load) {
        loading = load;
        // The label turns INVISIBLE, not GONE, so its space stays while loading; the progress bar
        // is GONE when idle.
        followText.setVisibility(loading ? INVISIBLE : VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

}
