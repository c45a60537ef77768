/*
 * Serializable holder for the user's two action flags on an item, and both start false.
 */
package com.weibo.planet.feed.model;

import java.io.Serializable;

public class UserActionData  implements Serializable {
    public boolean is_favour;// 是否点过喜欢
    public boolean is_collect;// 是否添加收听列表
}
