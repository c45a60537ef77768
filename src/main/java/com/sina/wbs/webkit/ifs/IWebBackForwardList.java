/*
 * Read-only view of an engine's history: current index, size, and each item's URL and title.
 */
package com.sina.wbs.webkit.ifs;

public interface IWebBackForwardList {
    int getCurrentIndex();

    int getSize();

    String getItemUrl(int index);

    String getItemTitle(int index);
}
