/*
 * Reads a platform back-forward list through the SDK interface, exposing only the current index,
 * the size, and each item's URL and title.
 */
package com.sina.wbs.webkit.compat;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.sina.wbs.webkit.ifs.IWebBackForwardList;

/**
 * A platform history list; a null list reads as empty.
 */
public class WebBackForwardListCompat implements IWebBackForwardList {
    private final WebBackForwardList list;

    public WebBackForwardListCompat(WebBackForwardList list) {
        this.list = list;
    }

    @Override
    public int getCurrentIndex() {
        // With no list this gives -1, and getSize gives 0, so a loop from 0 to getSize visits
        // nothing.
        return list == null ? -1 : list.getCurrentIndex();
    }

    @Override
    public int getSize() {
        return list == null ? 0 : list.getSize();
    }

    @Override
    public String getItemUrl(int index) {
        // A missing list and a null item both yield null; getItemTitle follows the same rule.
        WebHistoryItem item = list == null ? null : list.getItemAtIndex(index);
        return item == null ? null : item.getUrl();
    }

    @Override
    public String getItemTitle(int index) {
        WebHistoryItem item = list == null ? null : list.getItemAtIndex(index);
        return item == null ? null : item.getTitle();
    }
}
