package com.sina.wbs.webkit.ifs;

/**
 * Web storage (local storage, databases) of one engine.
 */
public interface IWebStorage {
    void deleteOrigin(String origin);

    void deleteAllData();
}
