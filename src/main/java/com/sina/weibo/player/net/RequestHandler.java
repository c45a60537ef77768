/*
 * Contract that takes a NetRequest and returns its raw response text.
 */
package com.sina.weibo.player.net;

public interface RequestHandler {

    String handle(NetRequest request);
}
