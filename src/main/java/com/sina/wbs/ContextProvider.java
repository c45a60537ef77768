package com.sina.wbs;

import android.content.Context;

/**
 * Provider to supply the Context.
 */
public interface ContextProvider {
    /**
     * Get context
     * @return context
     */
    Context getContext();
}
