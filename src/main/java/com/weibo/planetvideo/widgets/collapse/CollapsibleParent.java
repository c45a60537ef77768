package com.weibo.planetvideo.widgets.collapse;

/**
 * <h3>接口方法规约：</h3>
 * <ul>
 * <li>{@link #isCollapsed()}, {@link #collapse()} and {@link #expand()} use each other to work together: If
 * {@link #expand()} is called in a short period of time after {@link #collapse()} is called, collapse animation
 * should be canceled otherwise the content may be "expand" after "collapse".</li>
 * <li>与Scroller相关的动画不应该被collapse、expand中断。</li>
 * </ul>
 */
public interface CollapsibleParent {
    boolean isCollapsed();

    /**
     * 打开内容区域，出现header头
     */
    void expand();

    /**
     * 收缩内容区域，隐藏header
     */
    void collapse();

    /**
     * CollapsibleFrameLayout returns the header's collapse height, or 0 without a collapsible
     * header.
     */
    int getCollapseHeight();

    interface OnCollapseScrollListener {
        /**
         * @param fromUser false when reported from layout
         * @param scrollY  the collapsed y minus the content's current y
         */
        void onScrolled(boolean fromUser, float scrollY);
    }

    /**
     * CollapsibleFrameLayout ignores a listener that is already registered, so it is never
     * notified twice.
     */
    void addScrollListener(OnCollapseScrollListener listener);
}
