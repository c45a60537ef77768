// Stand-in for the Tencent QQ open SDK's com.tencent.tauth.IUiListener (not served on Maven Central).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
