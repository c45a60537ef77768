/*
 * Declares a single hook through which a CardListListener is handed to an implementer.
 */
package com.weibo.planetvideo.feed.cardlist;

public interface CardListListenerRegistry {
    void register(CardListListener listener);
}
