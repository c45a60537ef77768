/*
 * Holds the outcome of one host-to-IP resolution: whether the URL and the Host header were
 * replaced, timing, the host and chosen IP, any failure reason and type, the candidate IPs, and
 * the URLs before and after rewriting.
 */
package com.sina.weibo.player.logger2.model;

import java.util.Arrays;

public class HttpDnsInfo {

    public boolean urlReplaced;
    public boolean headerHostReplaced;
    public long time;
    public String host;
    public String ip;
    public String failedReason;
    public int failedType;
    public String[] ips;
    public String inputUrl;
    public String outputUrl;
    public String proxyUrl;
    public String dnsSource;

    @Override
    public String toString() {
        // proxyUrl and dnsSource are left out of this text; Arrays.toString prints ips as "[a, b]"
        // or "null".
        return "HttpDnsInfo{" +
                "urlReplaced=" + urlReplaced +
                ", headerHostReplaced=" + headerHostReplaced +
                ", time=" + time +
                ", host='" + host + '\'' +
                ", ip='" + ip + '\'' +
                ", failedReason='" + failedReason + '\'' +
                ", failedType=" + failedType +
                ", ips=" + Arrays.toString(ips) +
                ", inputUrl='" + inputUrl + '\'' +
                ", outputUrl='" + outputUrl + '\'' +
                '}';
    }
}
