/*
 * Serializable holder for the single text of one search suggestion.
 */
package com.weibo.planetvideo.singleton.model;

import java.io.Serializable;

public class SuggestionItem implements Serializable {

    public String text;
}
