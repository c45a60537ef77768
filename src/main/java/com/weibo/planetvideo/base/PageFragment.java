package com.weibo.planetvideo.base;

/**
 * 一些被 Page 嵌套的 Fragment 需要继承这个类
 */

public abstract class PageFragment extends BasePageFragment implements NestedPage {

}
