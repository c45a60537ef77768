/*
 * Service registry that adds no services: each call to getServices returns a new empty list.
 */
package com.weibo.planetvideo.system;

import com.weibo.planetvideo.framework.base.ServiceRegistry;
import com.weibo.planetvideo.framework.base.SingletonProvider;

import java.util.ArrayList;

public class SelfServiceRegistry implements ServiceRegistry {
  @Override public ArrayList<SingletonProvider> getServices() {
    return new ArrayList<SingletonProvider>();
  }
}
