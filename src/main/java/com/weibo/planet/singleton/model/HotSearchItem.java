/*
 * Plain data holder with one public, mutable String field, title_sub.
 */
package com.weibo.planet.singleton.model;

public class HotSearchItem {
    public String title_sub;
}
