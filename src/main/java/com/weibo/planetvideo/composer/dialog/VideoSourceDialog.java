/*
 * Bottom dialog listing one row per VideoSourceType constant, with a tick on the row whose value
 * equals the preset selectedSource. Rows are built once in onCreate, and tickViews is filled in
 * enum order, so entry i belongs to values()[i], which updateTicks relies on each time the dialog
 * is shown. Tapping a row closes the dialog and passes that type's value to the listener.
 */
package com.weibo.planetvideo.composer.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.VideoSourceType;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.utils.dialog.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoSourceDialog extends BottomDialog {

    private LinearLayout sourceContainer;
    private TextView cancelButton;
    private List<ImageView> tickViews = new ArrayList<>();

    private SourceSelectListener listener;


    /**
     * Defaults to 0 until setSelectedSource is called; it is compared with each type's getValue.
     */
    private int selectedSource;

    public VideoSourceDialog(Context context, SourceSelectListener listener) {
        super(context, R.style.AlbumSelectDialogTheme);
        this.listener = listener;
    }

    public void setSelectedSource(int source) {
        this.selectedSource = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.composer_video_dialog_source_select);
        sourceContainer = (LinearLayout) findViewById(R.id.source_select_list);
        cancelButton = (TextView) findViewById(R.id.source_select_cancel);

        for (VideoSourceType type : VideoSourceType.values()) {
            View sourceView = View.inflate(getContext(), R.layout.item_video_source, null);
            TextView nameView = (TextView) sourceView.findViewById(R.id.video_source_name);
            TextView descView = (TextView) sourceView.findViewById(R.id.video_source_desc);
            ImageView tickView = (ImageView) sourceView.findViewById(R.id.video_source_select_tick);
            nameView.setText(type.getName());
            descView.setText(type.getDesc());
            tickViews.add(tickView);

            // Each row is full width and 67 dp tall.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KeyboardUtils.dpToPx(67));
            sourceView.setOnClickListener(v -> onSourceClick(type, v));
            sourceContainer.addView(sourceView, lp);
            cancelButton.setOnClickListener(this::onCancelClick);
        }
    }


    /**
     * The dialog is dismissed before the listener is told which source was picked.
     */
    private void onSourceClick(VideoSourceType type, View v) {
        dismiss();
        if (listener != null) {
            listener.onSourceSelect(type.getValue());
        }
    }


    private void onCancelClick(View v) {
        dismiss();
    }


    @Override
    public void show() {
        // After showing, the window takes full width with height wrapping its content, and the
        // ticks are refreshed so a setSelectedSource call made between shows takes effect.
        super.show();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        updateTicks();
    }

    private void updateTicks() {
        for (int i = 0; i < VideoSourceType.values().length; i++) {
            // INVISIBLE rather than GONE keeps the tick's space, so every row has the same layout
            // whether it is ticked or not.
            tickViews.get(i).setVisibility(VideoSourceType.values()[i].getValue() == selectedSource ? View.VISIBLE : View.INVISIBLE);
        }
    }


    public interface SourceSelectListener {
        void onSourceSelect(int sourceValue);
    }

}
