/*
 * Parses a content URI aimed at the provider into a match code plus query values, and builds the
 * provider authority from a package name. parse never returns null; a URI that is null, has no
 * path, or whose first segment is not getYttriumApk keeps match code 0, which isValid rejects.
 */
package com.sina.wbs.provider;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * 校验Uri是否可用 - 且进行Uri解析
 */
public class ProviderUri {

    private String path;// 请求的路径
    private int matchCode;// Uri 匹配到的code
    private List<String> segments;// 获取所有的segements

    private String sdkVersion;// SDK SDK版本号
    private String yttriumVersion;// 下载内核版本号
    private String md5; // 内核MD5


    public String getYttriumVersion() {
        return yttriumVersion;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * 将Uri进行解析并构造为ProviderUri
     *
     * @param uri - 本次解析的Uri
     * @return - 实例化的ProviderUri
     */
    public static ProviderUri parse(Uri uri) {
        ProviderUri providerUri = new ProviderUri();
        if (uri == null) {
            return providerUri;
        }
        providerUri.segments = uri.getPathSegments();
        providerUri.path = uri.getPath();
        if (TextUtils.isEmpty(providerUri.path)
                || providerUri.segments == null
                || providerUri.segments.size() == 0) {
            return providerUri;
        }
        // Only the first path segment is compared; the authority is not checked here but by the
        // UriMatcher in WBSProvider.
        if ("getYttriumApk".equals(providerUri.segments.get(0))) {// 进行附加相关参数的处理...
            providerUri.matchCode = 1;

            // Parameters absent from the query stay null; for example ?yttriumVersion=1.2&md5=ab
            // sets both and leaves sdkVersion null.
            providerUri.sdkVersion = uri.getQueryParameter("sdkVersion");
            providerUri.yttriumVersion = uri.getQueryParameter("yttriumVersion");
            providerUri.md5 = uri.getQueryParameter("md5");
        }
        return providerUri;
    }

    /**
     * 根据请求路径的包名，返回Authority
     *
     * @param requestPkgName - 请求当前provider的包名
     * @return - 当前的Authority
     */
    public static String getAuthority(String requestPkgName) {
        if (TextUtils.isEmpty(requestPkgName)) {
            // An empty package name yields the bare suffix; otherwise package p gives
            // p.wbs.provider.
            return ".wbs.provider";
        }
        return requestPkgName + ".wbs.provider";
    }

    /**
     * @return - 当前Uri是否是可用的Uri
     */
    public boolean isValid() {
        if (matchCode == 0) {
            return false;
        } else if (matchCode == 1) {
            // sdkVersion is not required; both the kernel version and the MD5 must be non-empty.
            return !TextUtils.isEmpty(yttriumVersion) && !TextUtils.isEmpty(md5);
        }
        return false;
    }
}
