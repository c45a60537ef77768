/*
 * Declares an empty public class with no fields or methods.
 */
package com.weibo.planetvideo.friends;

public class PlaceholderClass {
}
