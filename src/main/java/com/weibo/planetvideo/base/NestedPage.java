package com.weibo.planetvideo.base;

/**
 * 有嵌套关系的页面使用这个
 */

public interface NestedPage {
}
