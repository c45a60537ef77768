/*
 * Contract for page statistics held as info and extras string maps that can be filled and merged.
 */
package com.weibo.planetvideo.framework.statistics;

import java.io.Serializable;
import java.util.Map;

public interface StatisticsInfo extends Serializable{
    void put(String key, String value);
    void put(Map<String,String> bundle);
    Map<String,String> getInfo();
    Map<String, String> getExtras();
    void merge(StatisticsInfo info);
}
