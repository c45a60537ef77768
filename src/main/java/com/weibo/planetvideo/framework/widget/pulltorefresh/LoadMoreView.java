/*
 * Load-more footer with three children: a progress view, an error text and an end text. Each show
 * method makes exactly one of them visible: showLoading the progress, showEmpty the error text,
 * and showError the end text. LoadMoreRecyclerView calls showEmpty after a failed load and
 * showError when there is no more data.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.StateView;

public class LoadMoreView extends FrameLayout implements StateView{

    protected View loadingView;
    protected View errorView;
    protected View endView;


    public LoadMoreView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The lookups must follow inflation. The fields are protected so subclasses such as NoEndView
     * can change them.
     */
    private void initViews() {
        inflate(getContext(), R.layout.load_more_default_view, this);
        loadingView = findViewById(R.id.layout_load_more_progress);
        errorView = findViewById(R.id.tv_load_more_error);
        endView = findViewById(R.id.tv_end_data_text);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        endView.setVisibility(GONE);
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        endView.setVisibility(GONE);
    }

    @Override
    public void showError() {
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        endView.setVisibility(VISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }
}
