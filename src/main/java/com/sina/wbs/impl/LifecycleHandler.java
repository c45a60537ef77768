package com.sina.wbs.impl;

/**
 * The core's own listener of its lifecycle; it keeps the platform defaults for every event.
 */
public class LifecycleHandler extends CoreListenerAdapter {
}
