package com.meituan.robust;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for Meituan Robust's PatchManipulate (not served on Maven Central): the app says which
 * patches exist, checks them and makes sure their files are present.
 */
public abstract class PatchManipulate {
    protected abstract List<Patch> fetchPatchList(Context context);

    protected abstract boolean verifyPatch(Context context, Patch patch);

    protected abstract boolean ensurePatchExist(Patch patch);
}
