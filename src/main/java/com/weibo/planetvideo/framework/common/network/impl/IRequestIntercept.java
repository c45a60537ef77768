/*
 * A hook contract over an IRequestParam: init and intercept each answer with a boolean, and
 * doAction may fail with InterceptExpection.
 */
package com.weibo.planetvideo.framework.common.network.impl;

import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.exception.InterceptExpection;

public interface IRequestIntercept {

    boolean init(IRequestParam requestParam);

    boolean intercept(IRequestParam param);

    void doAction(IRequestParam param) throws InterceptExpection;
}
