/*
 * Shows an upgrade prompt filled from an AppUpgrade. setUpgrade must be called before the first
 * show(), since onCreate ends with refreshContent, which copies non-empty title, description and
 * button labels over the layout defaults. When the force_update feature flag is on, the cancel
 * view is hidden. OK tries the app store page and falls back to the response's update_url; any
 * click dismisses, while back presses and outside touches are ignored.
 */
package com.weibo.planetvideo.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.FeatureConfig;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    TextView titleView;
    TextView contentView;
    Button okButton;
    TextView cancelView;
    /**
     * When null, the layout text stays and OK opens nothing before dismissing.
     */
    AppUpgrade upgrade;

    public UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setUpgrade(AppUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);

        setContentView(R.layout.layout_app_upgrade_dialog);

        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        cancelView = findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(this);

        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvDesc);

        refreshContent();
    }

    public void refreshContent() {
        if (upgrade == null) {
            return;
        }
        String title = upgrade.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        String content = upgrade.getContent();
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        String confirm_title = upgrade.getConfirm_title();
        if(!TextUtils.isEmpty(confirm_title)){
            okButton.setText(confirm_title);
        }
        // Reads the same feature config and force_update key that UpgradeManager uses to skip its
        // checks, so a forced prompt shows no cancel option.
        ConfigRegistry configRegistry = AppCore.getInstance().getService(ConfigRegistry.class);
        FeatureConfig featureConfig = (FeatureConfig) configRegistry.getConfig(3);
        boolean pushForceUpgrade = featureConfig.getBoolean("force_update", false);

        if (!pushForceUpgrade) {
            String cancel_title = upgrade.getCancel_title();
            if (!TextUtils.isEmpty(cancel_title)) {
                cancelView.setText(cancel_title);
            }
        } else {
            // With cancel gone and back and outside touches blocked, OK is the only view that
            // closes the dialog.
            cancelView.setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不让dialog响应返回键取消
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only OK opens a link; the cancel view falls through to dismiss alone.
        switch (v.getId()) {
            case R.id.btnOk:
                openUpdateLink();
                break;
        }
        dismiss();
    }

    void openUpdateLink() {
        if (upgrade == null) {
            return;
        }
        try {
            // startActivity throws when nothing can handle the market: Uri, and the catch treats
            // that as the signal to open update_url instead.
            Uri uri = Uri.parse("market://details?id=com.weibo.planetvideo");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Throwable e) {
            //如果跳转应用商店失败，则跳h5
            String url = upgrade.getUpdate_url();
            // With an empty update_url nothing is opened, and the dialog still dismisses.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }

    }

}
