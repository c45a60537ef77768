/*
 * Bottom-anchored dialog that lets the user pick the local video detail mode from three radio
 * buttons: follow the A/B switch, "1001" or "1002". The button for the mode currently held by
 * ABModeHolder starts checked. Checking another button saves that key to shared preferences and to
 * ABModeHolder, closes the dialog and calls recreate on what
 * MainTabActivity.hideFragmentsIfNeeded() returns.
 */
package com.weibo.planetvideo.videodetail;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.SharedPreferencesUtils;
import com.weibo.planetvideo.system.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailModeDialog extends Dialog {

    RadioGroup modeGroup;
    List<RadioButton> modeButtons;
    /**
     * Keys are matched to buttons by index: radio_button_1 gets "follow_ab", radio_button_2 gets
     * "1001" and radio_button_3 gets "1002", so this order and the order of modeButtons must stay
     * in step.
     */
    private static String[] modeKeys = new String[]{"follow_ab", "1001", "1002"};
    /**
     * Public display names per key, also used as the button labels in initViews.
     */
    public static Map<String, String> modeNames = new HashMap<>();
    static {
        modeNames.put("follow_ab", "跟随AB开关");
        modeNames.put("1001", "小窗模式");
        modeNames.put("1002", "标准模式");
    }


    public VideoDetailModeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_video_detail_mode);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Full width and bottom gravity, with the window background removed below, make the dialog
        // span the screen at its bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        getWindow().setBackgroundDrawable(null);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        modeGroup = findViewById(R.id.video_detail_model_select_group);
        modeButtons = new ArrayList<>();
        modeButtons.add(findViewById(R.id.radio_button_1));
        modeButtons.add(findViewById(R.id.radio_button_2));
        modeButtons.add(findViewById(R.id.radio_button_3));

        String curMode = ABModeHolder.getLocalMode();
        for (int i = 0; i < modeButtons.size(); i++) {
            final String key = modeKeys[i];
            String name = modeNames.get(key);
            RadioButton button = modeButtons.get(i);
            button.setText(name);
            // setChecked runs before the listener is attached, so preselecting the current mode
            // neither saves it nor recreates the screen. If curMode matches no key, no button
            // starts checked.
            button.setChecked(TextUtils.equals(curMode, key));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The callback also fires when a button is unchecked; this test limits the
                    // save to the button that became checked.
                    if (isChecked) {
                        // The key is written to shared preferences and to ABModeHolder before the
                        // dialog is dismissed and the recreate call is made.
                        SharedPreferencesUtils.put(BaseApp.getApp(), "key_video_detail_local_mode", key);
                        ABModeHolder.setLocalMode(key);
                        dismiss();
                        // 刷新布局
                        MainTabActivity.hideFragmentsIfNeeded()
                                .recreate();
                    }
                }
            });
        }
        // The cancel action only closes the dialog and leaves the stored mode unchanged.
        findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
