package com.sina.weibo.core;

/**
 * Thrown when a config text from the server is neither a JSON object nor a JSON array.
 */
public class ConfigParseException extends Exception {
    public ConfigParseException(String message) {
        super(message);
    }
}
