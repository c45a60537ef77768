/*
 * Builds the app's dialogs: two plain progress dialogs and a configurable CommonDialog driven by
 * DialogBuilder. The factory methods preset a builder for a confirm, two-button, info or
 * choice-list dialog. The caller adds texts and items, then calls show, which creates a
 * CommonDialog, hands it the builder and displays it. When the dialog is created, CommonDialog
 * reads the builder to pick a layout, wire one or two buttons to their listeners, and fill the
 * content area. A custom view takes precedence over an item list, which takes precedence over
 * plain text. autoDismiss decides whether a click also closes the dialog.
 */
package com.weibo.planetvideo.framework.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.common.model.DialogInfo;

public class DialogUtils {
    /**
     * Returns a spinner-only dialog without showing it, so the caller must call show and later
     * dismiss it.
     */
    public static Dialog createProgressDialog(Context ctx) {
        Dialog dialog = new Dialog(ctx, R.style.PromptDialogTheme);
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.dialog_progressbar, null);
        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * stringId is a string resource id for the text shown under the spinner.
     */
    public static Dialog createProgressDialog(int stringId, Context ctx) {
        Dialog dialog = new Dialog(ctx, R.style.PromptDialogTheme);
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.dialog_progressbar_text, null);
        ((TextView)contentView.findViewById(R.id.toast_textview)).setText(stringId);
        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * The button text stays null unless setOneButtonText is called. autoDismiss defaults to true,
     * so a button closes the dialog unless setAutoDismiss(false) is set.
     */
    public static DialogBuilder createConfirmDialog(Context ctx, OnConfirmListener callback) {
        DialogBuilder builder = new DialogBuilder(ctx);
        builder.setOneButtonCallback(callback);
        builder.setOneButton(true);
        return builder;
    }

    /**
     * Selects the two-button layout. Both button texts stay null until setLeftButtonText and
     * setRightButtonText are called.
     */
    public static DialogBuilder createButtonDialog(Context ctx, OnButtonClickListener callback) {
        DialogBuilder builder = new DialogBuilder(ctx);
        builder.setTwoButtonCallback(callback);
        builder.setOneButton(false);
        return builder;
    }

    /**
     * info must not be null. Empty fields leave the builder's null defaults in place. With
     * isOneBtn true, the single button reads oneButtonText and oneButtonCallback, and this method
     * sets neither of them.
     */
    public static DialogBuilder createInfoDialog(Context ctx, DialogInfo info, OnButtonClickListener callback) {
        DialogBuilder builder = new DialogBuilder(ctx);
        builder.setTwoButtonCallback(callback);
        if (!TextUtils.isEmpty(info.leftBtnText)) {
            builder.setLeftButtonText(info.leftBtnText);
        }
        if (!TextUtils.isEmpty(info.rightBtnText)) {
            builder.setRightButtonText(info.rightBtnText);
        }
        if (!TextUtils.isEmpty(info.title)) {
            builder.setTitle(info.title);
        }
        if (!TextUtils.isEmpty(info.content)) {
            builder.setContent(info.content);
        }
        builder.setOneButton(info.isOneBtn);
        builder.setCancelable(info.cancelable);
        builder.setAutoDismiss(info.isAutoDismiss);
        return builder;
    }

    /**
     * setItems must be called before show, because buildItemList reads items.length. The
     * one-button bar is shown below the list as well.
     */
    public static DialogBuilder createChoiceDialog(Context ctx, OnItemClickListener callback) {
        DialogBuilder builder = new DialogBuilder(ctx);
        builder.setOneButton(true);
        builder.setShowItems(true);
        builder.setItemClickListener(callback);
        return builder;
    }

    /**
     * When text is non-empty, it is shown and view is ignored. A textColor of 0 means the default
     * colour.
     */
    public static final class ChoiceItem {
        public String text;
        public int textColor;
        public View view;
    }

    public interface OnItemClickListener {
        public void onItemClick(ChoiceItem item, View view);
    }

    public interface OnButtonClickListener {
        public void onLeftClick();

        public void onRightClick();
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

    /**
     * setBuilder must be called before the dialog is created, because onCreate reads the builder.
     * DialogBuilder.show keeps that order.
     */
    public static class CommonDialog extends Dialog {
        private DialogBuilder builder;


        public CommonDialog(Context ctx, int theme) {
            super(ctx, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Context ctx = getContext();

            // The whole view tree is built here from the builder's current values.
            setContentView(buildContentView(ctx));

        }

        private View buildContentView(final Context ctx) {
            View dialogContentView;

            int resId = R.layout.common_dialog;

            String subtitle = builder.subtitle;

            // A non-empty subtitle switches to the layout variant with a subtitle row.
            if (!TextUtils.isEmpty(subtitle)) {
                resId = R.layout.common_dialog_with_subtitle;
            }

            dialogContentView = LayoutInflater.from(ctx).inflate(resId, null, false);

            TextView subtitleView = (TextView) dialogContentView.findViewById(R.id.tv_dialog_subtitle);

            if (subtitleView != null && !TextUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subtitle);
            }


            TextView titleText = (TextView) dialogContentView
                    .findViewById(R.id.tv_dialog_title);

            // The title view is only made visible when there is a title. Otherwise it keeps the
            // visibility set in the layout.
            if (!TextUtils.isEmpty(builder.title)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(builder.title);
            }

            LinearLayout oneBtnLayout = (LinearLayout) dialogContentView
                    .findViewById(R.id.ll_bottom_one);

            LinearLayout twoBtnLayout = (LinearLayout) dialogContentView
                    .findViewById(R.id.ll_bottom_two);

            // Only one of the two bottom bars is made visible, chosen by oneButton.
            if (builder.oneButton) {
                oneBtnLayout.setVisibility(View.VISIBLE);
                TextView okText = (TextView) dialogContentView
                        .findViewById(R.id.tv_dialog_btn_one);
                okText.setText(builder.oneButtonText);

                okText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The callback runs before the dismiss, so it still sees the dialog open.
                        if (builder.oneButtonCallback != null) {
                            builder.oneButtonCallback.onConfirm();
                        }
                        if (builder.autoDismiss) {
                            dismiss();
                        }
                    }
                });
            } else {
                twoBtnLayout.setVisibility(View.VISIBLE);
                TextView leftBtnText = (TextView) dialogContentView
                        .findViewById(R.id.tv_dialog_btn_left);
                leftBtnText.setText(builder.leftButtonText);
                leftBtnText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (builder.twoButtonCallback != null) {
                            builder.twoButtonCallback.onLeftClick();
                        }
                        if (builder.autoDismiss) {
                            dismiss();
                        }
                    }
                });
                TextView rightBtnText = (TextView) dialogContentView
                        .findViewById(R.id.tv_dialog_btn_right);
                rightBtnText.setText(builder.rightButtonText);
                rightBtnText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (builder.twoButtonCallback != null) {
                            builder.twoButtonCallback.onRightClick();
                        }

                        if (builder.autoDismiss) {
                            dismiss();
                        }
                    }
                });
            }

            // Fills the content frame by priority: a custom view first, then the item list, then
            // the content text.
            FrameLayout contentParent = (FrameLayout) dialogContentView.findViewById(R.id.fl_dialog_content);

            if (builder.customView != null) {
                // Removes whatever the layout placed in the frame before inserting the custom
                // view.
                contentParent.removeAllViews();
                contentParent.addView(builder.customView);
            } else if (builder.showItems) {

                contentParent.removeAllViews();
                contentParent.addView(buildItemList(builder.items, builder.itemClickListener));

            } else {
                TextView contentText = (TextView) dialogContentView
                        .findViewById(R.id.tv_dialog_text);

                // Empty content hides the text view, so no blank gap is left.
                if (TextUtils.isEmpty(builder.content)) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setText(builder.content);
                }
            }

            return dialogContentView;
        }

        public void setBuilder(DialogBuilder mBuilder) {
            this.builder = mBuilder;
        }

        /**
         * Wraps the rows in a ScrollView when scrollable is set, or in a FrameLayout otherwise.
         * Each item becomes one full-width row of the choice item height.
         */
        public ViewGroup buildItemList(final ChoiceItem[] items, final OnItemClickListener listener) {
            ViewGroup parent;
            if (!builder.scrollable) {
                parent = new FrameLayout(builder.context);
            } else {
                parent = new ScrollView(builder.context);
            }

            parent.setVerticalFadingEdgeEnabled(false);
            parent.setVerticalScrollBarEnabled(false);
            parent.setHorizontalFadingEdgeEnabled(false);
            parent.setHorizontalScrollBarEnabled(false);
            parent.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout content = new LinearLayout(builder.context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            content.setLayoutParams(params);

            content.setOrientation(LinearLayout.VERTICAL);

            int itemWidth = builder.context.getResources().getDimensionPixelSize(R.dimen.prompt_dialog_bg_frame_width);
            int itemHeight = builder.context.getResources().getDimensionPixelSize(R.dimen.choice_dialog_item_height);
            int paddingLeft = builder.context.getResources().getDimensionPixelSize(R.dimen.prompt_dialog_content_item_left_margin);
            int paddingRight = builder.context.getResources().getDimensionPixelSize(R.dimen.prompt_dialog_content_item_right_margin);

            for (int i = 0; i < items.length; i++) {
                final ChoiceItem item = items[i];

                final View clickView;
                // A TextView is built when the item has text or has no view, so an item with
                // neither shows as an empty row.
                if (!TextUtils.isEmpty(item.text) || item.view == null) {
                    TextView itemView = new TextView(builder.context);

                    if (builder.centered) {
                        itemView.setGravity(Gravity.CENTER);
                    } else {
                        itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    itemView.setText(item.text);
                    itemView.setMaxLines(1);
                    itemView.setEllipsize(TruncateAt.END);
                    if (item.textColor != 0) {
                        itemView.setTextColor(item.textColor);
                    } else {
                        itemView.setTextColor(builder.context.getResources().getColor(R.color.c_333333));
                    }
                    clickView = itemView;
                } else {
                    clickView = item.view;
                }

                // The background depends on position. A single item gets the standalone
                // background, and three items get above, middle and following backgrounds.
                if (i == 0) {
                    if (items.length == 1) {
                        clickView.setBackgroundDrawable(builder.context.getResources().getDrawable(R.drawable.pop_dialog_btn_background));
                        clickView.setPadding(paddingLeft, 0, paddingRight, 0);
                    } else {
                        clickView.setBackgroundDrawable(builder.context.getResources().getDrawable(R.drawable.pop_dialog_above_background));
                        clickView.setPadding(paddingLeft, 0, paddingRight, 0);
                    }
                } else if (i == (items.length - 1)) {
                    clickView.setBackgroundDrawable(builder.context.getResources().getDrawable(R.drawable.pop_dialog_following_background));
                    clickView.setPadding(paddingLeft, 0, paddingRight, 0);
                } else {
                    clickView.setBackgroundDrawable(builder.context.getResources().getDrawable(R.drawable.pop_dialog_middle_background));
                    clickView.setPadding(paddingLeft, 0, paddingRight, 0);
                }

                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the buttons, an item dismisses before its listener runs. Any
                        // exception from dismiss is caught so that the listener still gets called.
                        if (builder.autoDismiss) {
                            try {
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (listener != null) {
                            listener.onItemClick(item, clickView);
                        }
                    }
                });
                // Each row is given the fixed item height, whatever its content measures.
                content.addView(clickView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            }

            parent.addView(content);

            return parent;
        }
    }

    /**
     * Holds every setting that CommonDialog reads. The defaults are two buttons, auto-dismiss on
     * and not cancelable. setOneButton and setShowItems return void, so they cannot be chained.
     */
    public static class DialogBuilder {

        private Context context;
        private String title;
        private String subtitle;
        private String content;
        private String oneButtonText;
        private String leftButtonText;
        private String rightButtonText;
        private boolean oneButton = false;
        private OnConfirmListener oneButtonCallback;
        private OnButtonClickListener twoButtonCallback;
        private boolean showItems = false;
        private boolean autoDismiss = true;
        private boolean cancelable = false;
        private View customView;
        private ChoiceItem[] items;
        private OnItemClickListener itemClickListener;
        /**
         * Makes buildItemList use a ScrollView for the rows.
         */
        private boolean scrollable = false;
        /**
         * Centres item text instead of left-aligning it.
         */
        private boolean centered = false;

        public DialogBuilder(Context ctx) {
            this.context = ctx;
        }

        public void setOneButton(boolean oneButton) {
            this.oneButton = oneButton;
        }

        public void setShowItems(boolean showItems) {
            this.showItems = showItems;
        }

        public DialogBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * set dialog's title text.
         */
        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * set dialog's sub-title text.
         */
        public DialogBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * set dialog's content text.
         */
        public DialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * set dialog's custom content view.
         */
        public DialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * set dialog's ok button.
         */
        public DialogBuilder setOneButtonText(String oneButtonText) {
            this.oneButtonText = oneButtonText;
            return this;
        }

        /**
         * set dialog's left button.
         */
        public DialogBuilder setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        /**
         * set dialog's right button.
         */
        public DialogBuilder setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        /**
         * set dialog's ok button click callback.
         */
        public DialogBuilder setOneButtonCallback(OnConfirmListener oneButtonCallback) {
            this.oneButtonCallback = oneButtonCallback;
            return this;
        }

        /**
         * set dialog's left & right button click callback.
         */
        public DialogBuilder setTwoButtonCallback(OnButtonClickListener twoButtonCallback) {
            this.twoButtonCallback = twoButtonCallback;
            return this;
        }

        /**
         * set dialog's content's items click listener.
         */
        public DialogBuilder setItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public DialogBuilder setItems(ChoiceItem[] items) {
            this.items = items;
            return this;
        }

        /**
         * Wraps each string in a ChoiceItem with colour 0 and no view, so each row gets the
         * default text colour.
         */
        public DialogBuilder setItems(String[] items) {
            this.items = new ChoiceItem[items.length];
            for (int i = 0; i < items.length; ++i) {
                ChoiceItem choiceItem = new ChoiceItem();
                choiceItem.text = items[i];
                this.items[i] = choiceItem;
            }
            return this;
        }

        /**
         * Applied in show both to back-press cancelling and to touches outside the dialog.
         */
        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        /**
         * Each call creates and shows a new CommonDialog, so calling it twice opens two dialogs
         * that share this builder.
         */
        public Dialog show() {
            CommonDialog dialog = new CommonDialog(context, R.style.PromptDialogTheme);
            dialog.setBuilder(this);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return dialog;
        }
    }
}
