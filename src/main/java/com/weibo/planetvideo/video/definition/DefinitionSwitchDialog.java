package com.weibo.planetvideo.video.definition;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the quality panel inside an ActionDialog. The view and dialog are built on the first show
 * and reused afterwards, keeping the context from that first call.
 */
public class DefinitionSwitchDialog {

    private Dialog dialog;
    private DefinitionSwitherBaseView switcherView;
    private DefinitionSwitherBaseView.OnItemClickListener clickListener;

    public void setItemClickListener(DefinitionSwitherBaseView.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void show(Context context, VideoSource source, VideoPlayer player) {
        if (switcherView == null) {
            switcherView = new DefinitionSwitherBaseView(context);
            switcherView.setListViewDivider();
            // A pick is forwarded to clickListener and then the dialog is dismissed. Cancel only
            // dismisses. Picks of the current quality never arrive here, because the view filters
            // them.
            switcherView.setOnItemClickListener(new DefinitionSwitherBaseView.OnItemClickListener() {
                @Override
                public void onItemClick(QualityItem item) {
                    if (clickListener != null) {
                        clickListener.onItemClick(item);
                    }
                    dismiss();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            });
        }
        if (dialog == null) {
            List<ActionDialog.ActionItem> items = new ArrayList<>();
            items.add(new ActionDialog.ActionItem(switcherView));
            dialog = new ActionDialog(context, items).create();
            // Show and dismiss set and clear isShowVideoQualityDialog and post the event, so
            // auto-next handling knows when the dialog is open.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AutoNextState.getInstance().isShowVideoQualityDialog = true;
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AutoNextState.getInstance().isShowVideoQualityDialog = false;
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                }
            });
        }
        dialog.show();
        // Runs on every show, after dialog.show(), so the list reflects the source and player
        // passed in this time.
        switcherView.setData(source, player);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
