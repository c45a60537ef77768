package com.sina.weibo.player.model;

/**
 * A loaded manifest: its protocol ("dash" or "general"), its content, the local file it was saved
 * to (a file URI) and the server's report flag.
 */
public class MpdInfo {
    public String protocol;
    public String content;
    public String localPath;
    public int report;
}
