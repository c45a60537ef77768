/*
 * Returns the response body as a string unchanged; through the raw BaseTarget type the success
 * callback receives it as Object, and both callbacks do nothing.
 */
package com.weibo.planetvideo.framework.common.network.target;

import com.weibo.planetvideo.framework.common.network.IResponse;

public class SimpleTarget extends BaseTarget {

    @Override
    public String transResponse(IResponse response) {
        return response.getString();
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onRequestSuccess(Object response) {

    }

}
