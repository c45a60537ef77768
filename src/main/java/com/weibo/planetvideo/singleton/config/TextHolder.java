/*
 * Mutable holder for one public string, set by the constructor and freely reassignable.
 */
package com.weibo.planetvideo.singleton.config;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
