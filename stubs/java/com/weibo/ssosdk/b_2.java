package com.weibo.ssosdk;

/**
 * Stand-in for the Weibo SSO SDK's aid callback (com.weibo.ssosdk, no public artifact), under the
 * shrunken name its callers use.
 */
public interface b_2 {
    void handler(WeiboSsoSdk.a_2 result);
}
