package com.meituan.robust;

/**
 * Stand-in for Meituan Robust's ChangeQuickRedirect (hot-patch hook, not served on Maven Central).
 * A loaded patch class would implement it and be set into a class's static field; no patch classes
 * are ever loaded into this JVM, so the fields stay null.
 */
public interface ChangeQuickRedirect {
}
