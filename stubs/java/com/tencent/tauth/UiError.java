// Stand-in for the Tencent QQ open SDK's com.tencent.tauth.UiError (not served on Maven Central); its fields
// carry the shrunken names callers read: a the code, b the message, c the detail.
package com.tencent.tauth;

public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
