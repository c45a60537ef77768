package com.meituan.robust;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Stand-in for Meituan Robust's PatchExecutor (not served on Maven Central). On its own thread it
 * fetches the patch list, makes sure each file exists and has the app verify it, reporting every
 * step to the callback. Loading a patch's classes into the running JVM is the host's part, so no
 * patch is applied: each is reported with onPatchApplied(false, patch).
 */
public class PatchExecutor extends Thread {
    protected Context context;
    protected PatchManipulate patchManipulate;
    protected RobustCallBack robustCallBack;

    public PatchExecutor(Context context, PatchManipulate patchManipulate, RobustCallBack robustCallBack) {
        this.context = context.getApplicationContext();
        this.patchManipulate = patchManipulate;
        this.robustCallBack = robustCallBack;
    }

    @Override
    public void run() {
        try {
            List<Patch> patches = patchManipulate.fetchPatchList(context);
            robustCallBack.onPatchListFetched(true, false, patches);
            if (patches == null) {
                return;
            }
            for (Patch patch : patches) {
                boolean exists = patchManipulate.ensurePatchExist(patch)
                        && patch.getLocalPath() != null && new File(patch.getLocalPath()).exists();
                robustCallBack.onPatchFetched(exists, false, patch);
                if (!exists) {
                    continue;
                }
                if (!patchManipulate.verifyPatch(context, patch)) {
                    robustCallBack.logNotify("verifyPatch failed: " + patch.getName(), "PatchExecutor");
                    robustCallBack.onPatchApplied(false, patch);
                    continue;
                }
                robustCallBack.logNotify("patch classes are not loaded on this host: " + patch.getName(), "PatchExecutor");
                robustCallBack.onPatchApplied(false, patch);
            }
        } catch (Throwable t) {
            robustCallBack.exceptionNotify(t, "PatchExecutor.run");
        }
    }
}
