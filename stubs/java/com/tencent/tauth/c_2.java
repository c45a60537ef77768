// Stand-in for the Tencent QQ open SDK's UiError under the shrunken name c_2 (not served on Maven Central).
package com.tencent.tauth;

public class c_2 extends UiError {
    public c_2(int code, String message, String detail) {
        super(code, message, detail);
    }
}
