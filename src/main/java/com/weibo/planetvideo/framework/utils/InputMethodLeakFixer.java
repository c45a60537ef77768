/*
 * Uses reflection to clear View references held in private fields of the InputMethodManager that
 * the given context returns. Four field names are tried in turn. A name the runtime class lacks
 * throws, which is caught and logged, and the loop moves on. mLastSrvView is cleared whenever it
 * holds a View, while the other fields are cleared only when their View is detached from any
 * window.
 */
package com.weibo.planetvideo.framework.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodLeakFixer {

    public static final String TAG = "FixLeakUtils";

    public static void clearInputMethodLeaks(Context destContext) {
        // Returns early, after logging, when the context or its input method service is null.
        if (destContext == null) {
            Log.d(TAG, "destContext is null");
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            Log.d(TAG, "InputMethodManager is null");
            return;
        }
        String[] arr = new String[]{"mLastSrvView", "mCurRootView", "mServedView", "mNextServedView"};
        Field field = null;
        Object obj_get = null;
        for (String param : arr) {
            try {
                // getDeclaredField sees only fields declared on the manager's exact runtime class.
                // A missing name throws NoSuchFieldException instead of returning null.
                field = imm.getClass().getDeclaredField(param);
                if (field == null) {
                    continue;
                }
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                obj_get = field.get(imm);
                // Null and non-View values are skipped.
                if (!(obj_get instanceof View)) {
                    continue;
                }
                View v_get = (View) obj_get;
                if ("mLastSrvView".equals(param)) {
                    field.set(imm, null);
                    Log.d(TAG, "set mLastSrvView to null");
                    continue;
                }

                // Views still attached to a window are left in place and only logged.
                if (!v_get.isAttachedToWindow()) {
                    field.set(imm, null);
                    Log.d(TAG, "set view to null");
                } else {
                    Log.d(TAG, "will break");
                }
            } catch (Throwable t) {
                // Catching Throwable per field stops one failed lookup or denied access from
                // ending the loop.
                t.printStackTrace();
                Log.d(TAG, "fix oom exception");
            }
        }
        Log.d(TAG, "finish call FixLeakUtils");
    }
}
