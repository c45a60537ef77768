/*
 * Precondition guards that throw the matching unchecked exception, with no message except in
 * checkOneOf; checkNotNull returns its argument so it can wrap an expression inline.
 */
package com.sina.weibo.uploadkit.upload.utils;

public final class Asserts {
    private Asserts() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Matches with equals, so a null value matches no candidate and ends in the exception; on a
     * match the value itself is returned.
     */
    public static String checkOneOf(String value, String[] candidates) {
        for (String candidate : candidates) {
            if (candidate.equals(value)) {
                return value;
            }
        }
        throw new IllegalArgumentException(value + " is not one of the supported values");
    }
}
