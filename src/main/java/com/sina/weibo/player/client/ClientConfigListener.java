/*
 * Receives each new ClientConfig once a registration response has been parsed.
 */
package com.sina.weibo.player.client;

public interface ClientConfigListener {
    void onConfigUpdated(ClientConfig config);
}
