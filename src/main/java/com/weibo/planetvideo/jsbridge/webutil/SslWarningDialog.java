/*
 * Asks the user once how to handle SSL errors, then applies that answer to every SSL error
 * handler. The first error shows a non-cancelable dialog and queues its handler, and errors that
 * arrive while the dialog is open are queued too. Continue, give up, or the back key sets the
 * choice and drains the queue. Later errors are answered at once from the stored choice, which
 * lasts for the life of this object.
 */
package com.weibo.planetvideo.jsbridge.webutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.view.KeyEvent;

import com.sina.wbs.webkit.SslErrorHandler;
import com.sina.wbs.webkit.WebView;
import com.weibo.planetvideo.browser.R;
import com.weibo.planetvideo.framework.utils.DialogUtils;

import java.util.LinkedList;

public class SslWarningDialog {
    enum UserChoice {
        PROCEED, CANCEL
    }

    /**
     * Handlers waiting for the user's answer; the list is cleared after each notification.
     */
    private LinkedList<SslErrorHandler> pendingHandlers = new LinkedList<>();

    private UserChoice choice;
    private Dialog dialog;
    private boolean dialogShown;

    public void handleSslError(WebView webView, SslErrorHandler handler, SslError error, Activity context) {
        // There are three cases: with no answer yet, the handler is queued (and the dialog shown
        // once); otherwise the stored choice is applied at once.
        if (choice == null) {
            if (!dialogShown) {
                String message = context.getString(R.string.ssl_warning);
                DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(context).setTwoButtonCallback(new DialogUtils.OnButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        choice = UserChoice.PROCEED;
                        notifyHandlers();
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        choice = UserChoice.CANCEL;
                        notifyHandlers();
                        dialog.dismiss();
                    }

                });
                builder.setContent(message)
                        .setLeftButtonText(context.getString(R.string.ssl_continue))
                        .setRightButtonText(context.getString(R.string.ssl_give_up))
                        .setCancelable(false);
                dialog = builder.show();
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // The back key acts only on ACTION_UP, so one press sets the choice once;
                        // returning true consumes the key.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            choice = UserChoice.CANCEL;
                            notifyHandlers();
                            dialogInterface.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                dialog.show();
                // This flag stops a second dialog from opening while the first still awaits an
                // answer.
                dialogShown = true;
            }
            pendingHandlers.add(handler);
        } else if (choice == UserChoice.PROCEED) {
            handler.proceed();
        } else if (choice == UserChoice.CANCEL) {
            handler.cancel();
        }
    }

    /**
     * Every queued handler gets the current choice; anything other than PROCEED cancels.
     */
    private void notifyHandlers() {
        for (SslErrorHandler handler : pendingHandlers) {
            if (choice == UserChoice.PROCEED) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
        pendingHandlers.clear();
    }
}
