// Stand-in for the Weibo HTTP DNS SDK's WBDns (com.sina.dns.httpdns), which no registry serves. It has
// no DNS-over-HTTP service to ask, so it resolves through the system resolver, keeping IPv6 addresses
// only when the configuration enables IPv6.
package com.sina.dns.httpdns;

import android.content.Context;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class WBDns {
    private static final WBDns instance = new WBDns();

    private WBDnsConfiguration configuration;

    public static WBDns getInstance() {
        return instance;
    }

    public synchronized void init(Context context, WBDnsConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The host's addresses as text, or null when it does not resolve.
     */
    public String[] getIpsByDomain(String host) {
        if (host == null || host.isEmpty()) {
            return null;
        }
        try {
            boolean ipv6 = configuration != null && configuration.ipv6;
            List<String> ips = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet6Address && !ipv6) {
                    continue;
                }
                ips.add(address.getHostAddress());
            }
            return ips.isEmpty() ? null : ips.toArray(new String[0]);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
