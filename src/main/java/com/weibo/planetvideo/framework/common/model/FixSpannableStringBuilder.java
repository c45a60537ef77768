/*
 * SpannableStringBuilder that also declares Serializable and is built from any CharSequence
 * through the parent constructor.
 */
package com.weibo.planetvideo.framework.common.model;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

public class FixSpannableStringBuilder extends SpannableStringBuilder implements Serializable {

    public FixSpannableStringBuilder(CharSequence text) {
        super(text);
    }
}
