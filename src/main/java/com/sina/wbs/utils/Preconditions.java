package com.sina.wbs.utils;

/**
 * 前置条件检查工具
 */
public final class Preconditions {

    /**
     * Throws a NullPointerException if reference is null.
     *
     * @param reference obj to check for nullity
     * @param errorMessage message to use in the NullPointerException
     * @throws NullPointerException if reference is null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        // Returns the reference so it can be checked inline. A null errorMessage becomes the text
        // "null".
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

}
