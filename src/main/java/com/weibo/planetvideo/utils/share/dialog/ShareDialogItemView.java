/*
 * Cell view that inflates share_dialog_item into itself and shows a ShareMenuItem's icon resource
 * and label. The shorter constructors chain to the three-argument one, so every path inflates the
 * layout.
 */
package com.weibo.planetvideo.utils.share.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.share.ShareMenuItem;

public class ShareDialogItemView extends FrameLayout {
    private ImageView icon;
    private TextView label;

    public ShareDialogItemView(Context context) {
        this(context, null);
    }

    public ShareDialogItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ShareDialogItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Attaching to this makes the inflated layout a child of the FrameLayout, and findViewById
        // then searches it.
        LayoutInflater.from(getContext()).inflate(R.layout.share_dialog_item, this);
        icon = findViewById(R.id.iv_icon);
        label = findViewById(R.id.tv_value);
    }

    public void bind(ShareMenuItem item) {
        // A null item returns early and leaves whatever icon and label a recycled cell showed
        // before.
        if (item == null) {
            return;
        }
        icon.setImageResource(item.iconRes);
        label.setText(item.label);
    }
}
