// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject (not served on Maven
// Central).
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
    public String userName;
    public String path;
}
