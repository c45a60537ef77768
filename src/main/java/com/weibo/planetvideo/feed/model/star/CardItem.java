/*
 * Serializable holder pairing a type string with an untyped data payload.
 */
package com.weibo.planetvideo.feed.model.star;

import java.io.Serializable;

public class CardItem implements Serializable {
    public String type;
    public Object data;
}
