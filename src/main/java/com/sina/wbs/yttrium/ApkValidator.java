/*
 * Accepts a kernel APK only if four checks pass in order: the file exists and is non-empty, its
 * MD5 equals the expected value, its package versionName equals the expected version, and its
 * WBS_API_VERSION meta-data equals the SDK's API version. The first failing check is logged and
 * returns false.
 */
package com.sina.wbs.yttrium;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sina.wbs.SdkCore;
import com.sina.wbs.utils.Logger;
import com.sina.wbs.utils.Md5Utils;
import com.sina.wbs.utils.PackageUtils;

import java.io.File;

/**
 * 进行ApK文件的各方校验
 */
public class ApkValidator {

    /**
     * 进行APK文件的有效性判断
     *
     * @param context      - 当前进行判断的上下文
     * @param checkMd5     - 需要判断的Md5
     * @param checkVersion - 需要判断的版本
     * @param templFile    - 需要判断的文件
     * @return - 当前是否判断通过
     */
    public static boolean isValid(Context context, String checkMd5, String checkVersion, File templFile) {
        if (templFile == null || !templFile.exists() || templFile.length() == 0) {
            return false;
        }
        String fileMd5 = Md5Utils.fileMd5(templFile);
        // Md5Utils yields lowercase hex and the comparison is case-sensitive, so an expected value
        // with uppercase letters does not match; a null from a read failure fails unless checkMd5
        // is also null.
        if (!TextUtils.equals(fileMd5, checkMd5)) {
            Logger.error("Find fileMd5 checkMd5 not match", "fileMd5:" + fileMd5, "checkMd5:" + checkMd5);
            return false;
        }
        PackageInfo packageInfo = PackageUtils.getPackageInfo(context, templFile);
        if (packageInfo == null) {
            Logger.warn("Fail to get PackageInfo from templFile");
            return false;
        }
        String fileVersion = packageInfo.versionName;
        if (!TextUtils.equals(fileVersion, checkVersion)) {
            Logger.error("Find fileVersion checkVersion not match", "fileVersion:" + fileVersion, "checkVersion:" + checkVersion);
            return false;
        }
        // Absent meta-data gives null, which passes only when the SDK API version is also null,
        // since TextUtils.equals treats two nulls as equal.
        final String fileApiVersion = packageInfo.applicationInfo.metaData == null
                ? null : packageInfo.applicationInfo.metaData.getString("WBS_API_VERSION");
        final String sdkApiVersion = SdkCore.getInstance().getApiVersion();
        if (!TextUtils.equals(fileApiVersion, sdkApiVersion)) {
            Logger.error("Find fileApiVersion sdkApiVersion not match", "fileApiVersion:" + fileApiVersion, "sdkApiVersion:" + sdkApiVersion);
            return false;
        }
        return true;
    }

}
