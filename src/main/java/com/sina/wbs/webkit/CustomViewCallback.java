/*
 * Callback the app uses to report that a custom view was hidden.
 */
package com.sina.wbs.webkit;

public interface CustomViewCallback {
    void onCustomViewHidden();
}
