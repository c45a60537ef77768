/*
 * Holds static host and API lists for SecurityChecker, and matches a URL's host against them by
 * whole dot-separated labels. The static initializer fills the lists once. globalHosts receives
 * every action and event name from JsActionRegistry at class-load time. Three checks read the
 * lists: whether the host is trusted, whether a domain's own API list includes a name, and whether
 * a name is in the global list.
 */
package com.weibo.planetvideo.jsbridge.check;

import android.net.Uri;
import android.text.TextUtils;

import com.weibo.planetvideo.jsbridge.JsActionRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlWhitelist {
    private static List<String> trustedDomains = new ArrayList<String>();
    /**
     * Maps a domain to the API names that any host under it may call; two of the domains share one
     * list object.
     */
    private static HashMap<String, ArrayList<String>> domainApiMap = new HashMap<String, ArrayList<String>>();
    private static List<String> globalHosts = new ArrayList<String>();

    static {
        trustedDomains.add("sina.cn");
        trustedDomains.add("sina.com.cn");
        trustedDomains.add("weibo.com");
        trustedDomains.add("weibo.cn");
        trustedDomains.add("duiba.com.cn");
        ArrayList<String> conditionalList = new ArrayList<String>();
        conditionalList.add("setBrowserTitle");
        ArrayList<String> private10010List = new ArrayList<String>();
        ArrayList<String> privateFensi100List = new ArrayList<String>();
        domainApiMap.put("taobao.com", conditionalList);
        domainApiMap.put("taopiaopiao.com", conditionalList);
        domainApiMap.put("m.10010.com", private10010List);
        domainApiMap.put("fensi100.com", privateFensi100List);
        // Registry names are copied into globalHosts here, once, when the class loads.
        List<String> actions = JsActionRegistry.getActionNames();
        List<String> events = JsActionRegistry.getEventNames();
        globalHosts.addAll(actions);
        globalHosts.addAll(events);
    }

    public static boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        // getHost can be null, for example for a relative URL; matchesAnyDomain treats a null or
        // empty host as no match.
        String host = uri.getHost();
        if (matchesAnyDomain(trustedDomains, host)) {
            return true;
        }
        return false;
    }

    public static boolean isApiAllowed(String url, String apiName) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        if (host == null) {
            return false;
        }

        for (Map.Entry<String, ArrayList<String>> entry : domainApiMap.entrySet()) {
            // endsWith is only a quick filter. Example: "notexample.com" ends with "example.com",
            // but its last labels are "notexample" and "com", so matchesDomainSuffix rejects it,
            // while "m.example.com" passes.
            if (host.endsWith(entry.getKey()) && matchesDomainSuffix(host, entry.getKey())
                    && entry.getValue().contains(apiName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The argument is compared as an API name against the global action and event list, not as a
     * host.
     */
    public static boolean isGlobalHost(String api) {
        return globalHosts.contains(api);
    }

    private static boolean matchesAnyDomain(List<String> domains, String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        for (int i = 0; i < domains.size(); ++i) {
            String pattern = domains.get(i);
            if (host.endsWith(pattern) && matchesDomainSuffix(host, pattern)) {
                return true;
            }
        }
        return false;
    }

    // Compares the trailing dot-separated labels of the host with all labels of the domain.
    private static boolean matchesDomainSuffix(String hosts, String domain) {
        // split takes a regex, so the dot must be escaped; an empty string yields a single empty
        // label.
        String[] array = hosts.split("\\.");
        String[] patterns = domain.split("\\.");
        if (array == null) {
            return false;
        }

        // A host with fewer labels cannot match. For example, "com" against "example.com" fails
        // here.
        if (array.length < patterns.length) {
            return false;
        }

        int arrayPos = array.length - 1;
        int domainPos = patterns.length - 1;
        // Walks both label arrays from the right. Example: host "a.b.c" with domain "b.c" compares
        // "c" with "c", then "b" with "b", and returns true.
        while (domainPos >= 0) {
            String domainName = patterns[domainPos];
            String arrayName = array[arrayPos];
            if (!domainName.equals(arrayName)) {
                return false;
            }
            --arrayPos;
            --domainPos;
        }
        return true;
    }
}
