package com.meituan.robust;

import java.util.List;

/**
 * Stand-in for Meituan Robust's RobustCallBack (not served on Maven Central): PatchExecutor reports
 * each step through it.
 */
public interface RobustCallBack {
    void onPatchListFetched(boolean result, boolean isNet, List<Patch> patches);

    void onPatchFetched(boolean result, boolean isNet, Patch patch);

    void onPatchApplied(boolean result, Patch patch);

    void logNotify(String log, String where);

    void exceptionNotify(Throwable throwable, String where);
}
