/*
 * A SpannableStringBuilder that keeps its StatisticsContext owner only through a WeakReference, so
 * spans that reach the owner via getOwner do not keep it alive.
 */
package com.weibo.planetvideo.utils.spannableparse;

import android.text.SpannableStringBuilder;

import com.weibo.planetvideo.framework.base.StatisticsContext;

import java.lang.ref.WeakReference;

/**
 * 补充保留持有者的SpannableStringBuilder
 */
public class OwnedSpannableBuilder extends SpannableStringBuilder implements OwnerAccessor {

    private WeakReference<StatisticsContext> owner;

    public OwnedSpannableBuilder() {
    }

    public OwnedSpannableBuilder(CharSequence text) {
        super(text, 0, text.length());
    }

    /**
     * Null clears the owner, and getOwner then returns null, as it also does once the referent has
     * been collected.
     */
    public void setOwner(StatisticsContext owner) {
        if (owner == null) {
            this.owner = null;
        } else {
            this.owner = new WeakReference<>(owner);
        }
    }

    @Override
    public StatisticsContext getOwner() {
        return owner == null? null : owner.get();
    }
}
