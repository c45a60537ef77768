/*
 * Empty marker interface; the getService lookups refuse this exact type and its supertypes.
 */
package com.weibo.planetvideo.framework.base;

public interface ApolloService {
}
