/*
 * Wraps one inflated layout that switches between a loading panel, a tappable retry panel and a
 * mobile-data prompt, and passes taps on to a LoadingListener. Each constructor inflates the same
 * layout through setLayout, which looks up and caches the child views that the show methods
 * toggle. setLoadingListener must be called before the error panel is tapped, because that click
 * calls the listener without a null check.
 */
package com.weibo.planet.video.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.planet.framework.utils.NetUtils;
import com.weibo.planet.framework.utils.ClickUtils;
import com.weibo.planetvideo.R;

public class VideoLoadingView extends RelativeLayout {

    private RelativeLayout loadErrorView;

    private RelativeLayout loadingView;

    private TextView retryText;

    private LoadingListener listener;

    private TextView continuePlayBtn;
    private TextView videoSizeText;
    private View mobileControlLayout;


    /**
     * Every constructor inflates this layout through setLayout, with full height.
     */
    private final int layoutRes = R.layout.video_layout_loading;

    public VideoLoadingView(Context context) {
        super(context);
        setLayout(layoutRes);
    }


    public VideoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayout(layoutRes);
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayout(layoutRes);
    }

    public void setLayout(int layoutRes) {
        inflateLayout(layoutRes, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void inflateLayout(int layoutRes, int height) {
        // Existing children are cleared first, so calling this again replaces the layout instead
        // of stacking a second copy. The casts and listener setup below need the layout to contain
        // these ids.
        this.removeAllViews();
        View.inflate(getContext(), layoutRes, this);

        loadErrorView = (RelativeLayout) findViewById(R.id.rt_video_load_error);
        loadingView = (RelativeLayout) findViewById(R.id.rt_video_loading);

        loadErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });

        continuePlayBtn = (TextView) findViewById(R.id.continue_play_btn);
        videoSizeText = (TextView) findViewById(R.id.video_size_text);
        mobileControlLayout = findViewById(R.id.mobile_control_layout);
        // Tapping continue hides the mobile-data prompt and shows this view before it notifies the
        // listener, which is null-checked here.
        continuePlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileControlLayout.setVisibility(GONE);
                setVisibility(VISIBLE);
                if(listener != null){
                    listener.onContinuePlay();
                }
            }
        });

    }


    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    /**
     * The transparent background keeps the video area visible behind the spinner. Hiding the error
     * panel and the mobile prompt leaves one state on screen at a time.
     */
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadErrorView.setVisibility(GONE);
        mobileControlLayout.setVisibility(GONE);
        this.setVisibility(VISIBLE);
    }

    public void showError() {
        loadingView.setVisibility(GONE);
        loadErrorView.setVisibility(VISIBLE);
        mobileControlLayout.setVisibility(GONE);
        // The retry text is looked up inside the error panel on the first error and cached after
        // that.
        if(retryText == null) {
            retryText = (TextView) loadErrorView.findViewById(R.id.tv_video_retry);
        }
        retryText.setVisibility(VISIBLE);

        // The message depends on whether the network is available: a plain retry prompt when it
        // is, and a network-error prompt when it is not.
        if (NetUtils.isNetworkAvailable(ClickUtils.getAppContext())) {
            retryText.setText(this.getContext().getString(R.string.video_error_retry));
        } else {
            retryText.setText(this.getContext().getString(R.string.video_network_error_retry));
        }

        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void reset() {

    }

    public interface LoadingListener {
        public void onRetry();
        public void onContinuePlay();
    }

    /**
     * In AUTO mode the error panel stops taking clicks, so tapping it does not trigger onRetry.
     * Every other type makes it clickable again.
     */
    public void setPlayType(VideoPlayManager.PlayType type){
        if(type == VideoPlayManager.PlayType.AUTO){
            loadErrorView.setClickable(false);
        } else {
            loadErrorView.setClickable(true);
        }
    }

}
