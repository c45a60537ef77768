/*
 * Adapts an SDK WebView.FindListener to the platform's find listener. It passes the active match,
 * match count and done flag through unchanged; with a null listener, results are dropped.
 */
package com.sina.wbs.webkit.android;

import android.webkit.WebView;

import com.sina.wbs.webkit.WebView.FindListener;

public class FindListenerAndroid implements WebView.FindListener {
    private final FindListener listener;

    public FindListenerAndroid(FindListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        if (listener != null) {
            listener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
        }
    }
}
