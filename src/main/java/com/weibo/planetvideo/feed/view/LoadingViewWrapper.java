/*
 * Frame container around a LoadingView found by id after inflation. It pauses the loading view
 * when it is detached or not visible and resumes it when it becomes visible. It also takes clicks
 * itself so taps on the loading area do not reach views below it.
 */
package com.weibo.planetvideo.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.view.LoadingView;

public class LoadingViewWrapper extends FrameLayout {

    private LoadingView loadingView;

    public LoadingViewWrapper(Context context) {
        super(context);
        bindClick();
    }

    public LoadingViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindClick();
    }

    public LoadingViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindClick();
    }

    private void bindClick() {
        setOnClickListener(LoadingViewWrapper::onWrapperClick);
    }

    private static void onWrapperClick(View v) {
        // Swallows the click.
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set only when the view is inflated from XML with a loading_view child; the detach and
        // visibility handlers below assume it is non-null.
        loadingView = findViewById(R.id.loading_view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadingView.pause();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // visibility is the new value of changedView, which may be this view or one of its
        // ancestors.
        if (visibility != View.VISIBLE) {
            loadingView.pause();
        } else {
            loadingView.resume();
        }
    }

}
