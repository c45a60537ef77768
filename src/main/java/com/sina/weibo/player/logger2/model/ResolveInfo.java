package com.sina.weibo.player.logger2.model;

/**
 * How a source was resolved: the time taken, the manifest's protocol and where it came from
 * (cache type "1" cached, "0" fetched), how long the fetch took, its error if any, and whether a
 * strategy switch forced the fetch.
 */
public class ResolveInfo {
    public long initDuration;
    public long antileechDuration;
    public String manifestProtocol;
    public String manifestCacheType;
    public String manifestUiCacheType;
    public long manifestNetFetchDuration = -1;
    public int manifestLoadErrorCode;
    public String manifestLoadErrorMsg;
    public boolean manifestLoadErrorSkipped;
    public boolean strategyChanged;
    public String strategyChangeReason;
    public int report;
}
