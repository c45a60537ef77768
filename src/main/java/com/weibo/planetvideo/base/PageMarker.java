/*
 * Empty marker interface with no methods.
 */
package com.weibo.planetvideo.base;

public interface PageMarker {
}
