package com.sina.wbs.api;

/**
 * 标记接口
 */
public interface SdkMarker {
}
