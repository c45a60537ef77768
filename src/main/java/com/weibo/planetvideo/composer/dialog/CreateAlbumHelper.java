/*
 * Shows a name-input dialog for creating a new album, validates the name locally, sends a create
 * request, and reports the new album to a Callback. Validation checks, in order, for an empty
 * name, a display length above 30 and a duplicate reported by the Callback, and the first failure
 * is shown in the hint text. It runs on each edit as well as on submit. The creating flag blocks
 * repeated submits while a request is in flight and gates a progress dialog that appears only if
 * the request lasts over 100 ms. Success passes the album to the Callback and closes the dialog;
 * failure leaves it open with the error shown in the hint.
 */
package com.weibo.planetvideo.composer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.composer.model.ComposerAlbumInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

public class CreateAlbumHelper {

    private Context context;
    private Dialog dialog;
    private EditText editText;
    private TextView hintText;
    private ImageView deleteButton;
    private StatisticsContext host;

    private InputMethodManager inputMethodManager;

    private Callback listener;

    private Dialog loadingDialog;
    /**
     * Set when a request starts and cleared when it finishes; it blocks new submissions and
     * decides whether the delayed progress dialog is shown.
     */
    private boolean creating;

    public void setHost(StatisticsContext host) { this.host = host; }

    public CreateAlbumHelper(Context context, Callback listener) {
        this.context = context;
        this.listener = listener;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void show() {
        // Auto-dismiss is off, so the dialog closes only through the cancel button or a successful
        // creation.
        dialog = DialogUtils.createButtonDialog(context, new DialogUtils.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                toggleKeyboard(editText, false);
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                // editText is assigned in createContentView, which runs while the dialog is built,
                // so it is set before any click.
                createAlbum(editText.getText().toString().trim());
                // After a submit, the keyboard is shown if the field is empty and hidden
                // otherwise.
                toggleKeyboard(editText, TextUtils.isEmpty(editText.getText().toString()));
            }
        }).setCustomView(createContentView())
                .setTitle(context.getString(R.string.composer_video_create_album_title))
                .setLeftButtonText(context.getString(R.string.cancel))
                .setRightButtonText(context.getString(R.string.ok)).setAutoDismiss(false).show();

        dialog.show();
        KeyboardUtils.showKeyboard(editText);

        editText.setOnFocusChangeListener(this::onFocusChanged);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }

                // validate also shows the matching hint on failure, so errors appear while typing;
                // the text here is untrimmed, so spaces alone pass the empty check but are trimmed
                // to empty on submit.
                if (validate(s.toString())) {
                    hintText.setVisibility(View.GONE);
                }
            }
        });

        deleteButton.setOnClickListener(this::clearInput);
    }

    private void onFocusChanged(View view, boolean focused) {
        if (focused) {
            // Once the field gains focus, the window is told to keep the soft keyboard visible.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void clearInput(View view) {
        editText.setText("");
    }

    private void createAlbum(String name) {
        if (creating) {
            return;
        }
        // Only a name that passes validate reaches the request; a failure has already set the
        // hint.
        if (validate(name)) {
            requestCreate(host, name);
        }

    }

    private boolean validate(String inputStr){
        if (inputStr.length()==0) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.composer_video_create_album_empty);
            return false;
        }
        if (getDisplayLength(inputStr) > 30)
        {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.composer_video_create_album_toolong);
            return false;
        }

        // Duplicate checking is delegated to the Callback, which compares the name against the
        // albums it knows.
        if (listener.isDuplicate(inputStr)) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.composer_video_create_album_repeat);
            return false;
        }

        return true;
    }

    // Characters above 0xFF count as two
    private int getDisplayLength(String text) {
        int ln = text.length();
        int length = 0;
        // Steps by code point, so a surrogate pair is read once and counts as 2. For example,
        // "ab中" counts 1+1+2 = 4, and 15 CJK characters give 30, which passes, while 16 give 32,
        // which is rejected.
        for (int i = 0; i < ln; i += Character.charCount(text.codePointAt(i))) {
            if (text.codePointAt(i) > 0xFF) {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }

    private View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.composer_video_dialog_edittext, null);
        editText = contentView.findViewById(R.id.composer_video_dialog_edittext);
        hintText = contentView.findViewById(R.id.composer_video_dialog_edittext_hint);
        deleteButton = contentView.findViewById(R.id.composer_video_dialog_delete);
        return contentView;
    }

    private void showProgress() {
        // The progress dialog is created on first use and reused for later requests.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(R.string.composer_video_create_album_creating, context);
        }
        loadingDialog.show();
        creating = true;
    }

    private void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        creating = false;
    }

    private void toggleKeyboard(EditText editText, boolean show) {
        if (inputMethodManager != null && editText != null) {
            if (show) {
                inputMethodManager.showSoftInput(editText, 0);
            } else {
                // The keyboard is hidden only if the input method is currently active for this
                // field.
                if(inputMethodManager.isActive(editText)) {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private void requestCreate(StatisticsContext host, String title) {
        ApiRequests.createPlaylist(host, title, new MTarget<ComposerAlbumInfo>() {
            @Override
            public void onRequestSuccess(ComposerAlbumInfo response) {
                handleSuccess(response);
            }

            public void handleSuccess(ComposerAlbumInfo data) {
                onCreateSuccess(data);
            }

            @Override
            public void onFailure(Exception e) {
                onCreateFailure(e);
            }

            @Override
            public void onStart() {
                onRequestStart();
            }

            @Override
            public void onFinish() {
                onRequestFinish();
            }
        });
    }

    private void onRequestStart() {
        // creating is set at once to block re-entry, and the progress dialog is posted with a 100
        // ms delay, so a request that finishes within 100 ms never shows it.
        if (!creating) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (creating) {
                        showProgress();
                    }
                }
            }, 100);
            creating = true;
        }
    }

    private void onRequestFinish() {
        // Clears the flag right away so a new submit is accepted, and posts hideProgress so the
        // progress dialog is cancelled on the UI thread.
        if (creating) {
            creating = false;
            editText.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    }

    private void onCreateSuccess(ComposerAlbumInfo info) {
        // View work is posted through editText so it runs on the UI thread whichever thread
        // delivers the callback.
        editText.post(new Runnable() {
            @Override
            public void run() {
                // A null album leaves the dialog open and only hides the hint.
                if (info != null) {
                    if (listener != null) {
                        listener.onAlbumCreated(info);
                    }
                    dialog.dismiss();
                }
                hintText.setVisibility(View.GONE);
            }
        });
    }


    private void onCreateFailure(Exception e) {
        editText.post(new Runnable() {
            @Override
            public void run() {
                hintText.setVisibility(View.VISIBLE);
                // An APIException's message is shown as is; any other exception shows a fixed
                // failure text.
                if (e instanceof APIException) {
                    hintText.setText(e.getMessage());
                } else {
                    hintText.setText("创建失败");
                }
            }
        });
    }

    /**
     * isDuplicate is consulted on every validation, and onAlbumCreated is called on the UI thread
     * with a non-null album after a successful request.
     */
    public interface Callback {
        boolean isDuplicate(String name);

        void onAlbumCreated(ComposerAlbumInfo info);
    }
}
