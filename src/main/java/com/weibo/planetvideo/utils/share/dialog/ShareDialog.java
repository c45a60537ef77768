/*
 * Bottom sheet that stacks one horizontal row of share items per ShareAction, separated by thin
 * dividers, with a cancel button below. The constructor builds the whole view tree before anything
 * is shown. show then opens the sheet, sets a global flag in AutoNextState and posts a
 * ShareDialogStateEvent, and the dismiss listener reverses both. Each row's adapter reports clicks
 * back here, and a click whose action succeeds closes the dialog.
 */
package com.weibo.planetvideo.utils.share.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.utils.dialog.BottomDialog;
import com.weibo.planetvideo.utils.share.ShareAction;
import com.weibo.planetvideo.video.event.ShareDialogStateEvent;
import com.weibo.planetvideo.video.model.AutoNextState;

import java.util.ArrayList;

public class ShareDialog implements ShareChannelAdapter.OnShareItemClickListener {
    private BottomDialog dialog;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout rootView;
    private LinearLayout container;
    private TextView cancelButton;
    private ArrayList<ShareAction> channels;

    public ShareDialog(Context context, ArrayList<ShareAction> channels) {
        this.context = context;
        dialog = new BottomDialog(context, R.style.ShareDialogTheme);
        inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.share_dialog, null);
        container = rootView.findViewById(R.id.container_group);
        cancelButton = rootView.findViewById(R.id.cancel);
        this.channels = channels;
        rootView.findViewById(R.id.title).setVisibility(View.GONE);
        populateChannels();
        dialog.setContentView(rootView);
    }

    private void populateChannels() {
        for (ShareAction shareChannel : channels) {
            // A divider goes before a row whenever the container already holds a view, which
            // places dividers between rows and not above the first, provided container_group
            // starts empty.
            if (container.getChildCount() > 0) {
                View view = new View(context);
                view.setBackgroundColor(context.getResources().getColor(R.color.c_ebebeb));
                // The divider is 1 pixel high and inset 16dp on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(KeyboardUtils.dipToPx(context,16), 0,KeyboardUtils.dipToPx(context,16),0);
                container.addView(view, params);
            }

            View channelView = inflater.inflate(R.layout.share_channel_item_layout, null);
            RecyclerView recyclerView = channelView.findViewById(R.id.share_channel_recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Each ShareAction gets its own adapter, and all of them share this dialog as their
            // listener.
            ShareChannelAdapter adapter = new ShareChannelAdapter();
            adapter.setItems(shareChannel.items);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            container.addView(channelView);
        }

        cancelButton.setOnClickListener(this::onCancel);
    }

    private void onCancel(View view) {
        dismiss();
    }

    public void show() {
        dialog.showBottom();
        // The dismiss listener is attached on every show, so the flag is reset and the event
        // posted whether the dialog closes through dismiss() or in some other way.
        dialog.setOnDismissListener(ShareDialog::onDismiss);
        AutoNextState.getInstance().isShowShareDialog = true;
        MainThreadBus.getInstance().post(new ShareDialogStateEvent());
    }

    /**
     * Static, so it keeps no reference to this dialog; the state it changes is global.
     */
    private static void onDismiss(DialogInterface dialog) {
        AutoNextState.getInstance().isShowShareDialog = false;
        MainThreadBus.getInstance().post(new ShareDialogStateEvent());
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onShareItemClick(View v, ShareMenuItem item) {
        // Reached only after the item's perform returned true, so a failed share keeps the dialog
        // open for another choice.
        dismiss();
    }
}
