/*
 * Builds a bottom action sheet from a list of ActionItem entries and wraps the BottomDialog that
 * shows it. The constructor inflates the given layout and adds one row per item, in list order, to
 * the view with id wrapper. A custom-view item is added as-is and is handed the dialog, so its own
 * handlers can call ActionItem.dismiss. Other items become inflated text rows whose clicks run the
 * item's listener and then close the sheet. The cancel view also closes it.
 */
package com.weibo.planetvideo.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;

import java.util.List;

public class ActionDialog {
    /**
     * An item is either text with an optional listener and icon, or a prebuilt view. When view is
     * non-null, ActionDialog ignores text, icon and listener and wires no click handling for it.
     */
    public static class ActionItem {
        public String text;
        public Drawable icon;
        public View view;
        public View.OnClickListener listener;
        /**
         * Set only for custom-view items, by the ActionDialog constructor. It stays null for text
         * rows, so their dismiss() does nothing.
         */
        private Dialog dialog;

        public ActionItem(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }

        public ActionItem(String text, View.OnClickListener listener, Drawable icon) {
            this.text = text;
            this.listener = listener;
            this.icon = icon;
        }

        public ActionItem(View view) {
            this.view = view;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        private void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }
    }

    private BottomDialog dialog;
    private Context context;

    public ActionDialog(Context context, List<ActionItem> items) {
        this(context, items, R.layout.simple_dialog);
    }

    public ActionDialog(Context context, List<ActionItem> items, int layout) {
        this(context, items, layout, R.style.ShareDialogTheme);
    }

    /**
     * 自定义dialog主题
     */
    public ActionDialog(Context context, List<ActionItem> items, int layout, int mDialogTheme) {
        this.context = context;
        dialog = new BottomDialog(this.context, mDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without a parent. The root must be a FrameLayout and must contain views with
        // ids wrapper and cancel, or the cast or the later calls on those views throw.
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(layout, null);
        ViewGroup wrapper = frameLayout.findViewById(R.id.wrapper);
        dialog.setContentView(frameLayout);
        for (ActionItem item : items) {
            if (item.view != null) {
                item.setDialog(dialog);
                wrapper.addView(item.view);
            } else {
                // A null icon selects the plain row layout, and a set icon selects the left-icon
                // layout.
                FrameLayout f = (FrameLayout) inflater.inflate(item.icon == null ? R.layout.simple_dialog_item_normal : R.layout.simple_dialog_item_left_with_icon, null);
                TextView tv = f.findViewById(R.id.simple_dialog_item_text);
                tv.setText(item.text);
                ImageView img = f.findViewById(R.id.simple_dialog_item_image);
                // The image is set only when the chosen row layout has an image view and the item
                // has an icon.
                if (img != null && item.icon != null) {
                    img.setImageDrawable(item.icon);
                }

                // The listener runs before the dismissal, so it still sees the dialog open.
                f.setOnClickListener(v -> onItemClick(item, v));
                wrapper.addView(f);
            }
        }
        frameLayout.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
    }

    private void onItemClick(ActionItem item, View view) {
        if (item.listener != null) {
            item.listener.onClick(view);
        }
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public BottomDialog getDialog() {
        return dialog;
    }

    public BottomDialog show() {
        dialog.showBottom();
        return dialog;
    }

    /**
     * Returns the dialog so the caller can chain further calls on it.
     */
    public BottomDialog dismiss() {
        dialog.dismiss();
        return dialog;
    }
}
