/*
 * Exposes a platform console message to SDK code by forwarding each getter.
 */
package com.sina.wbs.webkit.compat;

import android.webkit.ConsoleMessage;

public class ConsoleMessageCompat {
    private final ConsoleMessage message;

    public ConsoleMessageCompat(ConsoleMessage message) {
        this.message = message;
    }

    public String message() {
        return message.message();
    }

    public String sourceId() {
        return message.sourceId();
    }

    public int lineNumber() {
        return message.lineNumber();
    }

    /**
     * Returns the platform level by its constant name, such as "ERROR" or "LOG", so callers need
     * no platform type.
     */
    public String messageLevel() {
        return message.messageLevel().name();
    }
}
