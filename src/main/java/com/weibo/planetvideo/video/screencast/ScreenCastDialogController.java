package com.weibo.planetvideo.video.screencast;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.dialog.BottomDialog;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the dialog, its browse view and the presenter. The view and dialog are built on the first
 * show and reused by later ones.
 */
public class ScreenCastDialogController {

    private ScreenCastBrowseDialogView mView;
    private ScreenCastBrowsePresenter mBrowser;
    private Dialog mDialog;
    private DeviceSelectListener mListener;

    public interface DeviceSelectListener {
        void onItemClick(LelinkServiceInfo info);
    }

    public void setListener(DeviceSelectListener listener) {
        this.mListener = listener;
    }

    public void show(Context context) {
        if (mView == null) {
            mView = new ScreenCastBrowseDialogView(context);
            // Opening help closes the dialog.
            mView.setOpenHelpCallback(this::dismiss);
            mView.setCloseDialogCallback(this::dismissDialog);
            mView.setOnDeviceInfoClickListener(this::onDeviceClicked);
            mView.setRefreshDeviceCallback(this::refreshDevices);
        }
        if (mDialog == null) {
            List<ActionDialog.ActionItem> menuItems = new ArrayList<>();
            menuItems.add(new ActionDialog.ActionItem(mView));
            mDialog = new ActionDialog(context, menuItems, R.layout.simple_cast_dialog, R.style.ScreenCastDialogTheme).create();
            // The custom window style applies only when the created dialog is a BottomDialog.
            if (mDialog instanceof BottomDialog) {
                ((BottomDialog) mDialog).setWindowCallback(this::applyWindowStyle);
            }
            mDialog.setOnShowListener(ScreenCastDialogController::onDialogShown);
            mDialog.setOnDismissListener(this::onDialogDismissed);
        }
        // Browsing restarts on every show, after the dialog is visible.
        mDialog.show();
        if (mBrowser == null) {
            mBrowser = new ScreenCastBrowsePresenter();
        }
        mBrowser.startBrowse(mView);
        // Assumes the dialog layout places the view directly inside a LinearLayout. Any other
        // parent type throws ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Dismissal runs onDialogDismissed, which stops browsing before the listener is told which
     * device was picked.
     */
    private void onDeviceClicked(LelinkServiceInfo info) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mListener != null) {
            mListener.onItemClick(info);
        }
    }

    private void refreshDevices() {
        // Reachable only from the view after show, which has already created mBrowser.
        mBrowser.restartBrowse(mView);
    }

    private void applyWindowStyle(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setStatusBarColor(mDialog.getContext().getResources()
                    .getColor(com.weibo.planetvideo.video.R.color.c_3c3d41));
        }
    }

    private static void onDialogShown(DialogInterface dialogInterface) {
        // Show and dismiss post the same event type. Subscribers tell them apart by reading this
        // flag.
        AutoNextState.getInstance().isShowScreenCastDialog = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }


    private void onDialogDismissed(DialogInterface dialogInterface) {
        if (mBrowser != null) {
            mBrowser.stopBrowse();
        }
        // The view is released on every dismiss but reused by the next show.
        mView.release();
        AutoNextState.getInstance().isShowScreenCastDialog = false;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
