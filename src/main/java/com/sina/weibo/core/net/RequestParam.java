package com.sina.weibo.core.net;

import android.os.Bundle;

import java.io.File;
import java.util.Map;

/**
 * A request for NetworkManager: URL, query and body parameters, files and byte arrays, timeouts
 * in milliseconds.
 */
public interface RequestParam {
    String getUrl();

    Bundle getParams();

    Bundle postParams();

    boolean needGzip();

    Map<String, RequestParamImpl.ValuePart<File>> files();

    Map<String, byte[]> byteArrays();

    int getConnectTimeout();

    int getReadTimeout();
}
