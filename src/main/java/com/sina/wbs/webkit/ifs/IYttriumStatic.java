/*
 * Engine-level static hooks: start the state listener, and hand out the engine's static web view
 * functions.
 */
package com.sina.wbs.webkit.ifs;

public interface IYttriumStatic {
    void initStateListener();

    IWebViewStatic getWebViewStatic();
}
