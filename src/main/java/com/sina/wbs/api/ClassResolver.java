package com.sina.wbs.api;

/**
 * Resolves a Java class name into a class.
 */
public interface ClassResolver {
    Class<?> resolveClass(String classname);
}
