/*
 * Holds settings that init fills from a Builder and that any thread then reads through static
 * getters: the context, the host's AB switches and whether L logs. Until init runs, context() and
 * ab() return null.
 */
package com.sina.weibo.uploadkit;

import android.content.Context;

import com.sina.weibo.uploadkit.upload.ab.AB;
import com.sina.weibo.uploadkit.upload.utils.L;

/**
 * The kit's process-wide set-up: the application context, logging and the host's switches.
 */
public final class Uploadkit {
    private static volatile Context sContext;
    private static volatile AB sAB;

    private Uploadkit() {
    }

    /**
     * Can run more than once. Each call replaces the stored context and AB and resets logging; a
     * Builder left unset means logging off and no AB.
     */
    public static void init(Builder builder) {
        if (builder.context == null) {
            throw new NullPointerException("context == null");
        }
        // Keeps the application context when one exists, so a short-lived context such as an
        // activity isn't held in a static field; otherwise the given context is stored.
        sContext = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        sAB = builder.ab;
        L.setEnabled(builder.log);
    }

    public static Context context() {
        return sContext;
    }

    public static AB ab() {
        return sAB;
    }

    public static final class Builder {
        private Context context;
        private boolean log;
        private AB ab;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder log(boolean log) {
            this.log = log;
            return this;
        }

        public Builder ab(AB ab) {
            this.ab = ab;
            return this;
        }
    }
}
