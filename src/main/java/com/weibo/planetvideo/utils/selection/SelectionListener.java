/*
 * Callbacks for item or selection changes and for each newly stored selected count.
 */
package com.weibo.planetvideo.utils.selection;

public interface SelectionListener {
    void onChanged();

    void onCountChanged(int count);
}
