/*
 * A frame layout that inflates the share dialog item layout into itself and shows one share item
 * as an icon image with a title text beside it.
 */
package com.weibo.planet.utils.share.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planet.utils.share.model.ShareItem;
import com.weibo.planetvideo.R;

public class ShareDialogItemView extends FrameLayout {
    private ImageView icon;
    private TextView valueText;

    /**
     * Every constructor chains into the three-argument one, so initView runs once per instance
     * however the view is created.
     */
    public ShareDialogItemView(Context context) {
        this(context, null);
    }

    public ShareDialogItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareDialogItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.share_dialog_item, this);
        icon = (ImageView) findViewById(R.id.iv_icon);
        valueText = (TextView) findViewById(R.id.tv_value);
    }

    public void bindItem(ShareItem item) {
        // A null item returns early and leaves the previously bound icon and title on screen.
        if (item == null) {
            return;
        }
        icon.setImageResource(item.iconResId);
        valueText.setText(item.title);
    }
}
