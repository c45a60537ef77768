package com.sina.wbs.webkit.ifs;

/**
 * Form and HTTP auth data that one engine keeps.
 */
public interface IWebViewDatabase {
    boolean hasFormData();

    void clearFormData();

    boolean hasHttpAuthUsernamePassword();

    void clearHttpAuthUsernamePassword();
}
