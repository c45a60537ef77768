// Stand-in for the Tencent QQ open SDK's IUiListener under the shrunken name a_2 (not served on Maven
// Central): a(Object) on completion, a(c_2) on error, onCancel().
package com.tencent.tauth;

public interface a_2 {
    void a(Object response);

    void a(c_2 error);

    void onCancel();
}
