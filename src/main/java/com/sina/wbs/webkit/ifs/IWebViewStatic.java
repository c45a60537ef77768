package com.sina.wbs.webkit.ifs;

/**
 * The static web view functions of one engine.
 */
public interface IWebViewStatic {
    void setDataDirectorySuffix(String suffix);

    void setWebContentsDebuggingEnabled(boolean enabled);
}
