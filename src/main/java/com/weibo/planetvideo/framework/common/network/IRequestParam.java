/*
 * Describes one HTTP request for the network layer: its method and url, whether a relative url is
 * resolved against a default host, and parameters split into query, post, header, extra and
 * request bundles. It also carries file and byte-array parts and hooks for request interceptors,
 * which add their results to a list. RequestEngine reads the method, url, bundles and headers to
 * build the call.
 */
package com.weibo.planetvideo.framework.common.network;

import android.os.Bundle;

import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.impl.IRequestIntercept;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IRequestParam {
    enum RequestType {
        POST, GET, DELETE, PATCH
    }

    RequestType getMethod();

    String getUrl();

    void setMethod(RequestType type);

    void setUrl(String url);

    void setupUserParams(User user);

    boolean useDefaultHost();

    Bundle getPostBundle();

    Bundle getGetBundle();

    Bundle getHeader();

    Map<String, ValuePart<File>> files();

    Map<String, byte[]> byteArrays();

    Bundle getExtraBundle();

    Bundle getRequestBundle();

    boolean isCheckUserValid();

    List<IRequestIntercept> getRequestIntercept();

    ArrayList<Object> getInterceptResults();

    void addInterceptResult(Object interceptResult);

    boolean needIntercept();

    StatisticsContext getWeiboContext();

    /**
     * Pairs a value with its mime type; files() uses it to hold each file part.
     */
    class ValuePart<T> {
        public T value;
        public String mimeType;
    }
}
