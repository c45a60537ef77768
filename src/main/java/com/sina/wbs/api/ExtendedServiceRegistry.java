/*
 * Subtype of ServiceRegistry that declares no members of its own.
 */
package com.sina.wbs.api;

public interface ExtendedServiceRegistry extends ServiceRegistry {
}
