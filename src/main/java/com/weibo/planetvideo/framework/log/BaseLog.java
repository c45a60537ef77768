/*
 * Holds two bundles, params and extras, that subclasses fill; the put methods merge, so later keys
 * replace earlier ones.
 */
package com.weibo.planetvideo.framework.log;

import android.os.Bundle;

public abstract class BaseLog implements LogRecord {
    private Bundle params = new Bundle();
    private Bundle extras = new Bundle();

    public void putParam(String key, String value) {
        params.putString(key, value);
    }

    public void putParams(Bundle params) {
        this.params.putAll(params);
    }

    public void putExtras(Bundle extras) {
        this.extras.putAll(extras);
    }

    @Override
    public Bundle getParams() {
        return params;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
