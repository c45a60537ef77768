/*
 * Implements SecureStringProvider by passing lookup, calculation and decryption to UtilitySo with
 * the application context, and by hashing locally with Md5Utils. calculate keeps a one-entry cache
 * that every instance shares.
 */
package com.weibo.planetvideo.framework.common.crypto;

import android.text.TextUtils;

import com.sina.weibo.security.UtilitySo;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.Md5Utils;

public class UtilitySoSecureStrings implements SecureStringProvider {
    private static String lastSource;
    private static String lastResult;
    private static Object lock = new Object();
    private AppProvider appEnvironment;

    public UtilitySoSecureStrings(AppProvider environment) {
        appEnvironment = environment;
    }

    @Override
    public String getValue(String key) {
        return UtilitySo.getInstance().getIValue(BaseApp.getApp(), key);
    }

    @Override
    public String calculate(String src) {
        LogUtils.debug("srcArray", src);
        if (src == null) {
            return "";
        }
        // lastSource and lastResult are static, so the lock keeps the compare and the update of
        // both together. A cache hit needs the same input and a non-empty stored result, so an
        // empty result is recomputed on the next call.
        synchronized (lock){
            if (TextUtils.equals(src, lastSource) && !TextUtils.isEmpty(lastResult)) {
                return lastResult;
            }
            lastSource = src;
            String str = UtilitySo.getInstance().newCalculateS(BaseApp.getApp(), src);
            lastResult = str;
            return lastResult;
        }
    }

    @Override
    public String decrypt(String cipherText) {
        return UtilitySo.getInstance().getDecryptionString(BaseApp.getApp(), cipherText);
    }

    @Override
    public String hashKey(String url, String video_id) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        // A null or empty url becomes "", and a null video_id concatenates as "null". For url "a"
        // and id "7", the hashed text is "a/7/obiew".
        return Md5Utils.md5OfString(url + "/" + video_id + "/obiew");
    }
}
