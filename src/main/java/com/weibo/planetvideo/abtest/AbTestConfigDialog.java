/*
 * Dialog that collects a switch name and an on/off value and passes them to a ConfirmListener when
 * the confirm button is pressed, while the cancel button closes it through cancel(). Confirm does
 * not close the dialog itself, so the listener decides whether it stays open.
 */
package com.weibo.planetvideo.abtest;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

public class AbTestConfigDialog extends Dialog implements View.OnClickListener {

    private EditText nameInput;
    private Switch switchInput;
    private Button confirmButton;

    private Button cancelButton;

    private ConfirmListener listener;

    public interface ConfirmListener {
        void onClickConfirm(String key, String defValue);
    }

    public AbTestConfigDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.ab_boolean_config_dialog_layout);
        nameInput = findViewById(R.id.et_feature_name);
        switchInput = findViewById(R.id.sw_feature_plan);
        confirmButton = findViewById(R.id.btn_feature_confirm);
        cancelButton = findViewById(R.id.btn_feature_cancel);
        // Both buttons route to onClick, which tells them apart by object identity.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            KeyboardUtils.hideKeyboard(nameInput);
            if (listener != null) {
                // The boolean becomes "true" or "false" and is upper-cased, so the value sent is
                // always "TRUE" or "FALSE". With no listener set, confirm only hides the keyboard.
                listener.onClickConfirm(nameInput.getText().toString(), (switchInput.isChecked() + "").toUpperCase());
            }
        } else if (v == cancelButton) {
            cancel();
        }
    }

}
