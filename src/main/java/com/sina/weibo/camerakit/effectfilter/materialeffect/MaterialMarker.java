/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.sina.weibo.camerakit.effectfilter.materialeffect;

public interface MaterialMarker {
}
