// Stand-in for the Tencent QQ open SDK's Tencent class under the shrunken name b_2 that the older
// QQSDKHelper calls (not served on Maven Central): a(appId, context) creates it, a()/b() share to QQ and
// Qzone. As on a phone without QQ, every share ends in a_2.a(c_2) with the not-installed error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class b_2 extends Tencent {

    private b_2(String appId, Context context) {
        super(appId, context);
    }

    public static b_2 a(String appId, Context context) {
        return new b_2(appId, context);
    }

    public void a(Activity activity, Bundle params, a_2 listener) {
        if (listener != null) {
            listener.a(new c_2(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }

    public void b(Activity activity, Bundle params, a_2 listener) {
        if (listener != null) {
            listener.a(new c_2(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }
}
