/*
 * Shows a one-time, non-cancelable agreement dialog and reports the user's choice through
 * OnAgreementListener. A shared-preferences flag records acceptance; once it is set, showAgreement
 * skips the dialog and calls onAgree at once. The single instance keeps the dialog it built so
 * dismissDialog can close it later. A later showAgreement call reuses that kept dialog instead of
 * building a new one. Two clickable ranges in the message open the browser activity on separate
 * pages.
 */
package com.weibo.planetvideo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.browser.WeiboBrowser;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.SharedPrefs;

/**
 * Single shared instance; the constructor is private, so getInstance is the only way to obtain it.
 */
public class AgreementDialogManager {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile AgreementDialogManager mInstance = null;

    private SharedPrefs prefs;
    private boolean isDialogPending;

    private AgreementDialogManager() {
        // Preferences file that holds the "key_has_show" acceptance flag, which showAgreement
        // reads and writes.
        prefs = SharedPrefs.getInstanceForMode(BaseApp.getApp(), "sp_prompt", 1);
    }

    public static AgreementDialogManager getInstance() {
        if (mInstance == null) {
            synchronized (AgreementDialogManager.class) {
                if (mInstance == null) {
                    mInstance = new AgreementDialogManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Dialog built by the first showAgreement call that reaches the builder. It is kept until
     * dismissDialog clears it, so later calls show this same instance with the listener it was
     * first given.
     */
    Dialog dialog;

    public void showAgreement(final Context context, final OnAgreementListener listener) {
        String verifyMsg;
        // The context must be an Activity, and further down a StatisticsActivity; the casts throw
        // for any other context.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        // Once the user has confirmed, this flag is true and every later call goes straight to
        // onAgree without showing anything.
        boolean hasShow = prefs.getBoolean("key_has_show", false);
        if (!hasShow) {
            verifyMsg = BaseApp.getApp().getResources().getString(R.string.system_warning_title);

            StatisticsActivity fragmentActivity = (StatisticsActivity) context;
            View layoutView = fragmentActivity.getLayoutInflater().inflate(R.layout.desclaim_layout, null);
            TextView showMessageText = (TextView) layoutView.findViewById(R.id.warning_agree);
            TextView messageView = (TextView) layoutView.findViewById(R.id.showmessage);
            CheckBox mcheckBox = layoutView.findViewById(R.id.not_prompt_next_time);
            // The layout's "not prompt next time" box is hidden, so acceptance is recorded only
            // through the confirm button.
            mcheckBox.setVisibility(View.GONE);
            messageView.setClickable(false);
            messageView.setFocusable(false);
            String showMessage = context.getResources().getString(R.string.warning_agree_);
            showMessageText.setText(showMessage);
            SpannableString showMessageString = new SpannableString(showMessage);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#1B9AF4"));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WeiboBrowser.class);
                    intent.setData(Uri.parse("https://app.example/static/agreement.html"));
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#698fff"));
                    ds.setUnderlineText(false);
                }
            };
            ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(Color.parseColor("#1B9AF4"));
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WeiboBrowser.class);
                    intent.setData(Uri.parse("https://app.example/static/privacy.html"));
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#698fff"));
                    ds.setUnderlineText(false);
                }
            };
            // Make the agreement and privacy parts of the text clickable links
            int end = 13;
            int start = 7;
            // Span ends are exclusive, so the first link covers characters 7 to 12 and the second
            // covers 14 to 19. These offsets are tied to the wording of the warning_agree_ string
            // and must move with it.
            showMessageString.setSpan(blueSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            showMessageString.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            end = 20;
            start = 14;
            showMessageString.setSpan(blueSpan2, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            showMessageString.setSpan(clickableSpan2, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


            // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the text
            // would only show the colors.
            showMessageText.setMovementMethod(LinkMovementMethod.getInstance());
            showMessageText.setText(showMessageString);
            String agreeMsg = context.getResources().getString(R.string.warning_agree);

            // Set before the dialog is shown and cleared on confirm or in dismissDialog.
            isDialogPending = true;
            DialogUtils.DialogBuilder mBuilder = new DialogUtils.DialogBuilder(context);
            mBuilder.setTitle(verifyMsg);
            mBuilder.setSubtitle("WELCOME");
            mBuilder.setCustomView(layoutView);
            mBuilder.setOneButtonText(agreeMsg);
            mBuilder.setOneButton(true);
            // Not cancelable, so touching outside does not close it; the back key is handled by
            // the key listener below instead.
            mBuilder.setCancelable(false);
            mBuilder.setAutoDismiss(false);
            // Confirm stores the flag before calling onAgree. The callback does not close the
            // dialog itself; dismissDialog is the method here that does.
            mBuilder.setOneButtonCallback(new DialogUtils.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    isDialogPending = false;
                    prefs.putBoolean("key_has_show", true);
                    if (listener != null)
                        listener.onAgree();
                }
            });
            // Only the first call builds and shows a new dialog; if one is already held, this
            // builder and its callback are dropped.
            if (dialog == null) {
                dialog = mBuilder.show();
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is consumed by returning true and reported as onReject, while the
                        // flag stays false so the prompt returns on the next call. The check
                        // ignores the event action, so it runs for each back-key event the dialog
                        // receives.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (listener != null)
                                listener.onReject();
                            return true;
                        }

                        return false;
                    }
                });
            }
            // Shows the held dialog again when it is not currently showing, as long as the
            // activity is not finishing.
            if (!((Activity) context).isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (listener != null) {
                listener.onAgree();
            }
        }
    }

    /**
     * Closes and forgets the held dialog so the next showAgreement builds a fresh one; does
     * nothing when no dialog is held.
     */
    public void dismissDialog () {
        if (dialog != null) {
            dialog.dismiss();
            isDialogPending = false;
            dialog = null;
        }
    }

    public interface OnAgreementListener {

        void onAgree();

        void onReject();
    }


}
