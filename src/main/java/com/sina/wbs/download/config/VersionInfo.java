/*
 * Describes one downloadable kernel version: SDK and kernel version strings, download URL, MD5,
 * enable flags for the new and old kernel, and the nested DownloadConfig.
 */
package com.sina.wbs.download.config;

/**
 * 下载数据Model
 */
public class VersionInfo {
    private String sdkVersion;// SDK SDK版本号
    private String yttriumVersion;// 下载内核版本号
    private String downloadUrl; // 当前下载地址
    private boolean currentEnable;// 新内核是否可以使用
    private boolean oldEnable;// 旧内核是否可以使用
    private String md5; // 内核MD5
    private DownloadConfig configData; //下载的配置数据

    public DownloadConfig getConfigData() {
        return configData;
    }

    /**
     * Prints one field per line; a null config prints nothing after its label, otherwise
     * DownloadConfig's newline-led entries follow.
     */
    @Override
    public String toString() {
        // 打印当前下载对象
        return "-sdkVersion:"+sdkVersion+"\n"+
                "-yttriumVersion:"+yttriumVersion+"\n"+
                "-currentEnable:"+currentEnable+"\n"+
                "-oldEnable:"+oldEnable+"\n"+
                "-downloadUrl:"+downloadUrl+"\n"+
                "-md5:"+md5+"\n"+
                "-configData:"+(configData==null?"":configData.toString())
                ;
    }
}
