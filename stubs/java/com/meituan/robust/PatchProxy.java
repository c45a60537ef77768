package com.meituan.robust;

/**
 * Stand-in for Meituan Robust's PatchProxy (hot-patch dispatcher, not served on Maven Central).
 * Swapping method bodies in a running JVM is the host's part, so no patch ever applies here:
 * isSupport answers false and the caller's own code runs.
 */
public class PatchProxy {

    public static boolean isSupport(Object[] paramsArray, Object current, ChangeQuickRedirect changeQuickRedirect,
                                    boolean isStatic, int methodNumber, Class[] paramsClassTypes, Class returnType) {
        return false;
    }

    public static Object accessDispatch(Object[] paramsArray, Object current, ChangeQuickRedirect changeQuickRedirect,
                                        boolean isStatic, int methodNumber, Class[] paramsClassTypes, Class returnType) {
        throw new IllegalStateException("no patch is loaded for method " + methodNumber);
    }
}
