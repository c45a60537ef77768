/*
 * Single-method contract for reloading a page's content; TabPageFragment.refresh casts its page to
 * it.
 */
package com.weibo.planetvideo.base;

/**
 * 给需要刷新的页面使用
 */

public interface Refreshable {
    void refresh();
}
