/*
 * Dialog version of the device browser that adds a back button and three host callbacks for close,
 * refresh and help. The refresh and help overrides run the base behavior first and then notify the
 * host, and each callback is skipped while unset.
 */
package com.weibo.planetvideo.video.screencast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.weibo.planetvideo.R;

public class ScreenCastBrowseDialogView extends ScreenCastBrowseBaseView {

    private OnHelpClickListener openHelpCallback;
    private OnCloseClickListener closeDialogCallback;
    private OnRefreshDeviceListener refreshDeviceCallback;

    public void setOpenHelpCallback(OnHelpClickListener openHelpCallback) {
        this.openHelpCallback = openHelpCallback;
    }

    public void setCloseDialogCallback(OnCloseClickListener closeDialogCallback) {
        this.closeDialogCallback = closeDialogCallback;
    }

    public void setRefreshDeviceCallback(OnRefreshDeviceListener refreshDeviceCallback) {
        this.refreshDeviceCallback = refreshDeviceCallback;
    }

    public ScreenCastBrowseDialogView(Context context) {
        super(context);
    }

    public ScreenCastBrowseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the base constructor, before this class's setters can be called, so callbacks set
     * later are read only when the views are clicked.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(v -> onDetailClick(v));
    }

    /**
     * The base class's onDetailClick is private, so this method does not override it. The back
     * button closes the dialog, while the base detail link still opens help.
     */
    private void onDetailClick(View v) {
        if (closeDialogCallback != null) {
            closeDialogCallback.onCloseClick();
        }
    }

    /**
     * The header text is updated first, and only then is the host asked to search again.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        if (refreshDeviceCallback != null) {
            refreshDeviceCallback.onRefreshDevice();
        }
    }

    @Override
    protected void openHelp() {
        super.openHelp();
        if (openHelpCallback != null) {
            openHelpCallback.onHelpClick();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.screencast_browse_dialog_view;
    }

    public interface OnHelpClickListener {
        void onHelpClick();
    }

    public interface OnCloseClickListener {
        void onCloseClick();
    }

    public interface OnRefreshDeviceListener {
        void onRefreshDevice();
    }
}
