/*
 * Serves local files to the web view under generated URLs. registerResource stores a ResourceInfo
 * under a random id and returns a URL that ends in that id. buildResponse later maps an
 * intercepted URL back through findResource and opens the file as the response body. Only hosts in
 * allowedHosts are recognised: the fixed resource host is always present, and caller domains are
 * added only below Lollipop. One lazily created instance holds this state.
 */
package com.weibo.planetvideo.jsbridge.localresource;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.sina.wbs.webkit.WebResourceResponse;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LocalResourceManager {
    private static LocalResourceManager instance = null;
    private Map<String, ResourceInfo> resources;
    private Set<String> allowedHosts;

    public static LocalResourceManager getInstance() {
        if (instance == null) {
            instance = new LocalResourceManager();
        }
        return instance;
    }

    private LocalResourceManager() {

        resources = new HashMap<>();
        allowedHosts = new HashSet<>();
        allowedHosts.add("com.weibo.webresource");
    }

    public String registerResource(ResourceInfo resourceInfo, String domain) {
        String urlRoot = "https://com.weibo.webresource/";
        String resourceId = createRandomId();
        resources.put(resourceId, resourceInfo);
        if (!TextUtils.isEmpty(domain) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            allowedHosts.add(domain);
            urlRoot = "https://" + domain + "/";
        }
        return urlRoot + resourceId;
    }

    private String createRandomId() {
        // A UUID string has 36 characters, four of them hyphens, so this gives 32 hex characters
        // that fit in one path segment.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public WebResourceResponse buildResponse(String url) {
        ResourceInfo info = findResource(url);
        if (info == null) {
            return null;
        }

        String mimeType = info.getMimeType();
        String encoding = info.getEncoding();
        String resourcePath = info.getPath();
        FileInputStream inputStream = null;
        try {
            // A missing file is logged, and the method then returns null.
            inputStream = new FileInputStream(resourcePath);
        } catch (FileNotFoundException e) {
            LogUtils.e("LocalResourceManager", "", e);
        }

        if (inputStream != null) {
            WebResourceResponse response = new WebResourceResponse(mimeType, encoding, inputStream);
            // The status code, reason phrase and headers are set only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Access-Control-Allow-Origin", "*");
                response.setStatusCodeAndReasonPhrase(200, "OK");
                response.setResponseHeaders(map);
            }
            return response;
        }
        return null;
    }

    public ResourceInfo findResource(String url) {
        Uri uri = Uri.parse(url);
        // Non-hierarchical URIs, such as "mailto:" forms, have no host or path to match and are
        // rejected.
        if (!uri.isHierarchical()) {
            return null;
        }

        if (!allowedHosts.contains(uri.getHost())) {
            return null;
        }

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() < 1) {
            return null;
        }

        // Only the first path segment is the id. For example, "/abc/x" gives segments ["abc", "x"]
        // and looks up "abc"; extra segments are ignored.
        String resourceId = pathSegments.get(0);
        if (TextUtils.isEmpty(resourceId)) {
            return null;
        }

        return resources.get(resourceId);
    }
}
