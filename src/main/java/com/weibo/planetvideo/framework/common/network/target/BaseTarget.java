/*
 * Empty defaults for six of the Target callbacks, so a subclass must supply only transResponse,
 * onRequestSuccess and onFailure, and may override the rest.
 */
package com.weibo.planetvideo.framework.common.network.target;

import java.util.ArrayList;

public abstract class BaseTarget<E> implements Target<E> {

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onStartBg() {

    }

    @Override
    public void onRequestSuccessWithIntercept(E response, ArrayList<Object> headerValue) {

    }

    @Override
    public void onRequestDone() {

    }

    @Override
    public void onRequestSuccessBg(E response) {

    }
}
