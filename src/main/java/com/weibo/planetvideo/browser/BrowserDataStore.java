/*
 * Untyped key-value holder for one page session; BrowserManager clears it at every page start.
 */
package com.weibo.planetvideo.browser;

import java.util.HashMap;
import java.util.Map;

public class BrowserDataStore {

    /**
     * A later put with the same key replaces the earlier value.
     */
    private Map<String, Object> values = new HashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void clear() {
        values.clear();
    }
}
