package com.sina.weibo.uploadkit.upload.configurator;

/**
 * Keeps an upload's init answer under its resume tag, so a later session can go on from it.
 */
public interface ConfigSaver {
    void save(String tag, String config);

    String read(String tag);

    void remove(String tag);

    interface Factory {
        ConfigSaver create();
    }
}
