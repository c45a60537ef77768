/*
 * Forwards SDK events to the statistic listener that SdkCore supplies. When no listener is
 * available the reports are dropped, and listener failures are logged rather than thrown to the
 * caller.
 */
package com.sina.wbs.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.wbs.SdkCore;
import com.sina.wbs.api.StatisticListener;
import com.sina.wbs.utils.Logger;

/**
 * Helper class that manages report operations.
 */
public class ReportHelper {

    /**
     * Tries to fetch {@link StatisticListener} from {@link SdkCore}
     */
    private static StatisticListener getStatisticListener() {
        StatisticListener listener = null;
        try {
            listener = SdkCore.getInstance().getStatisticHost();
        } catch (Exception e) {
            Logger.error(e);
        }
        return listener;
    }

    public static void reportAction(String tag, Bundle bundle) {
        StatisticListener listener = getStatisticListener();
        if (listener == null || TextUtils.isEmpty(tag)) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The caller's Bundle is modified in place: wbs_action is added, replacing any earlier
        // value under that key.
        bundle.putString("wbs_action", tag);
        try {
            listener.onSuccess(bundle, null);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void reportError(Throwable e) {
        StatisticListener listener = getStatisticListener();
        if (listener == null) {
            return;
        }
        try {
            // Errors carry no Bundle; the throwable is the only payload.
            listener.onFailure(null, e);
        } catch (Exception exception) {
            Logger.error(exception);
        }
    }
}
