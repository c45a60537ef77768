/*
 * Contract for a collapsible container's header, exposing its view, total height, collapsible
 * height and expanded state.
 */
package com.weibo.planetvideo.widgets.collapse;

import android.view.View;

public interface CollapseHeader {
    /**
     * 设置父容器引用。
     */
    void setCollapseParent(CollapsibleParent parent);

    boolean isCollapsible();

    int getCollapseHeight();

    int getHeaderHeight();

    boolean isExpanded();

    View getView();
}
