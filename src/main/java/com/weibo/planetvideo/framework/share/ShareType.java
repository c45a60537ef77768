package com.weibo.planetvideo.framework.share;

/**
 * Kind of content a ShareData carries. New ShareData instances start as DEAFULT.
 */
public enum ShareType {
    DEAFULT, //默认
    IMG,  //图片
    TEXT  /*文本*/,
}
