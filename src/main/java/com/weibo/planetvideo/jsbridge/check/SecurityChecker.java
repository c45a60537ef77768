/*
 * Decides whether a JavaScript bridge call may run, returning 1 to allow it and 0 to deny it.
 * checkPermission passes through a fixed sequence of gates: the debug build, an always-allowed
 * list, the URL whitelist rules, and finally per-page results looked up by URL and then by page
 * name. One lazily created instance holds the lookup maps for the process.
 */
package com.weibo.planetvideo.jsbridge.check;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.planetvideo.browser.util.WebViewUtils;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.NamedStringList;
import com.weibo.planetvideo.jsbridge.models.SecurityCheckResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityChecker {
    private static SecurityChecker instance = null;
    private Context context;

    /**
     * Maps a caller URL to its named page info, and checkResults maps that page name to the APIs
     * the page may call; checkPermission reads them in that order.
     */
    private Map<String, NamedStringList> pageInfos;
    private Map<String, SecurityCheckResult> checkResults;
    private List<String> alwaysAllowed;

    /**
     * Creates the instance on the first call; later calls return it and ignore their context
     * argument.
     */
    public static SecurityChecker getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityChecker(context);
        }
        return instance;
    }

    private SecurityChecker(Context context) {
        this.pageInfos = new HashMap<>();
        this.checkResults = new HashMap<>();
        this.alwaysAllowed = new ArrayList<>();
        // Keeps the application context rather than the passed one, so the long-lived instance
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.setup();
    }

    private void setup() {
    }

    public int checkAccess(JsBridgeRequest request) {
        return this.checkPermission(request.getApiName(), request.getAction());
    }

    // Returns 1 when the api may be called from the url, 0 otherwise.
    public int checkPermission(String url, String apiName) {
        // Debug builds skip every later check.
        if (isDebugBuild()) {
            return 1;
        }

        if (this.alwaysAllowed.contains(apiName)) {
            return 1;
        }

        // 调用者无链接地址, 禁止访问
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        // 指定的白名单内可以直接放行
        // 全局可用 API
        if (UrlWhitelist.isTrustedUrl(url) && UrlWhitelist.isGlobalHost(apiName)) {
            return 1;
        }

        if (UrlWhitelist.isApiAllowed(url, apiName)) {
            return 1;
        }

        // Example: if the url maps to page info named "p1", and the result for "p1" lists "share",
        // then apiName "share" returns 1 and any other name returns 0.
        NamedStringList pageInfo = pageInfos.get(url);
        // 获取来访的网页信息失败
        if (pageInfo == null) {
            return 0;
        }

        // 访客没有指定名称, 不支持访问
        String pageName = pageInfo.getName();
        if (TextUtils.isEmpty(pageName)) {
            return 0;
        }

        SecurityCheckResult result = this.checkResults.get(pageName);
        if (result == null) {
            return 0;
        }

        List<String> allowedApis = result.getAccessApiList();
        if (!allowedApis.contains(apiName)) {
            return 0;
        }

        return 1;
    }

    public static boolean isDebugBuild() {
        return WebViewUtils.shouldEnableDebug();
    }
}
