/*
 * Shows a two-button dialog with a text field for creating a tag, rejecting empty, too-long or
 * duplicate text before passing a new RecomTag to the listener. The existing tags are copied into
 * a new list at construction, so later changes to the caller's list do not affect the duplicate
 * check. show must run before any validation, because it creates the input and hint views that
 * validation writes to.
 */
package com.weibo.planetvideo.composer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.RecomTag;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class TagCreator {

    private Dialog dialog;
    private EditText input;
    private TextView hintView;

    private TagCreatedListener listener;

    private List<RecomTag> existingTags = new ArrayList<>();

    private Context context;

    private InputMethodManager inputMethodManager;

    public TagCreator(Context context, List<RecomTag> existingTags, TagCreatedListener listener) {
        this.context = context;
        this.listener = listener;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (existingTags != null) {
            this.existingTags.addAll(existingTags);
        }
    }

    /**
     * Auto-dismiss is turned off so the OK button can keep the dialog open after a failed
     * validation; both buttons therefore dismiss explicitly.
     */
    public void show() {
        dialog = DialogUtils.createButtonDialog(context, new DialogUtils.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                toggleKeyboard(input, false);
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                // The trimmed text is validated; submitTag dismisses only on success, and the
                // keyboard is hidden in either case.
                submitTag(input.getText().toString().trim());
                toggleKeyboard(input, false);
            }
        }).setCustomView(createView())
                .setTitle(context.getString(R.string.composer_video_create_tag_dialog_title))
                .setLeftButtonText(context.getString(R.string.cancel))
                .setRightButtonText(context.getString(R.string.ok))
                .setAutoDismiss(false).show();
        dialog.show();
        KeyboardUtils.showKeyboard(input);

        input.setOnFocusChangeListener(this::onFocusChanged);
        // Each edit reruns validation, which shows the hint for the first rule that fails; the
        // watcher hides the hint once all rules pass.
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (validateTag(s.toString())) {
                    hintView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // Keeps the soft keyboard visible while the field has focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean submitTag(String tagText) {
        if (validateTag(tagText)) {
            if (listener != null) {
                RecomTag tag = new RecomTag();
                tag.setTag(tagText);
                tag.setResource(1);
                listener.onTagCreated(tag);
            }
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Rules are checked in order empty, too long, duplicate, and only the first failure's message
     * is shown.
     */
    private boolean validateTag(String tagText) {
        if (tagText.length() == 0) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.composer_video_create_tag_empty);
            return false;
        }

        if (getDisplayLength(tagText) > 20) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.composer_video_create_tag_toolong);
            return false;
        }

        if (isDuplicate(tagText)) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.composer_video_create_tag_repeat);
            return false;
        }

        return true;
    }

    /**
     * Compares exactly, so tags differing only in case or surrounding spaces are not duplicates.
     */
    private boolean isDuplicate(String tagText) {
        for (RecomTag tag : existingTags) {
            if (tag.getTag().equals(tagText)) {
                return true;
            }
        }
        return false;
    }

    // Characters beyond Latin-1 count as two
    private int getDisplayLength(String str) {
        int count = str.length();
        int length = 0;
        // Steps by code point, so a surrogate pair counts once. Example: "ab" plus an accented
        // Latin letter is 3, and ten CJK characters count 20, the highest length accepted.
        for (int i = 0; i < count; i += Character.charCount(str.codePointAt(i))) {
            length += str.codePointAt(i) > 0xff ? 2 : 1;
        }
        return length;
    }

    private View createView() {
        View layout = LayoutInflater.from(context).inflate(R.layout.composer_video_dialog_edittext, null);
        input = (EditText) layout.findViewById(R.id.composer_video_dialog_edittext);
        hintView = (TextView) layout.findViewById(R.id.composer_video_dialog_edittext_hint);
        input.setHint(context.getResources().getString(R.string.composer_video_create_label_char_limit));
        return layout;
    }

    /**
     * Hiding is done only when the input method is active for this field.
     */
    private void toggleKeyboard(EditText et, boolean show) {
        if (inputMethodManager != null && et != null) {
            if (show) {
                inputMethodManager.showSoftInput(et, 0);
            } else if (inputMethodManager.isActive(et)) {
                inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public interface TagCreatedListener {
        void onTagCreated(RecomTag tag);
    }
}
