/*
 * Plain holder of download settings read through public fields: fragment interval, balancing cycle
 * in days, balancing switch, baseline Chromium version, origin URL and MD5, and a statistics
 * sampling value.
 */
package com.sina.wbs.download.config;

/**
 * 下载配置数据
 */
public class DownloadConfig {
    public long downloadFragmentInterval; // 下载分片的间隔，避免服务器爆炸式的网络下载请求，大家的时间差
    public long downloadBalancingCycleDays;  // 负载均衡下载的周期，单位为 天
    public boolean doDownloadBalance; // 是否进行下载负载均衡
    public String baselineChromiumVersion; // 基线的 Chromium 版本号
    public String originDownloadUrl; // 原始平台下载
    public String originMd5; // 原始 Md5
    public double statisticSampling; // 统计抽样

    @Override
    public String toString() {
        // Each entry starts with a newline, so the dump begins on a fresh line when appended after
        // a label, as VersionInfo.toString does.
        return "\n-downloadFragmentInterval:" + downloadFragmentInterval +
                "\n-downloadBalancingCycleDays:" + downloadBalancingCycleDays +
                "\n-doDownloadBalance:" + doDownloadBalance +
                "\n-baseline_chromium_version:" +baselineChromiumVersion +
                "\n-originDownloadUrl:" +originDownloadUrl +
                "\n-originMD5:" + originMd5 +
                "\n-statisticSampling:" +statisticSampling +
                "\n";
    }
}
