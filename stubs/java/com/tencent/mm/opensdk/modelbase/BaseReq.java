// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelbase.BaseReq (not served on Maven Central).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;
}
