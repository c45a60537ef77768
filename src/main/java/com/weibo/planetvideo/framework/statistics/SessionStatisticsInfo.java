/*
 * Map-backed StatisticsInfo with an info map and an extras map, filled by put and putExtras and
 * exposed live through the getters.
 */
package com.weibo.planetvideo.framework.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 包含页面统计信息的Model
 */
public class SessionStatisticsInfo implements StatisticsInfo {

    private Map<String, String> mInfo;

    private Map<String,String> mExtras;

    public SessionStatisticsInfo() {
        mInfo = new HashMap<>();
        mExtras = new HashMap<>();
    }

    public void put(String key, String value) {
        mInfo.put(key, value);
    }

    public void put(Map<String,String> bundle){
        mInfo.putAll(bundle);
    }

    public void putExtras(Map<String,String> extras){
        mExtras.putAll(extras);
    }


    /**
     * The returned maps are the internal ones, not copies.
     */
    public Map<String,String> getInfo(){
        return mInfo;
    }
    
    public Map<String, String> getExtras() {
        return mExtras;
    }

    @Override
    public void merge(StatisticsInfo info){
        if(info == null){
            return;
        }

        // A null argument is ignored; otherwise the incoming entries overwrite this object's on
        // matching keys.
        this.mInfo.putAll(info.getInfo());
        this.mExtras.putAll(info.getExtras());
    }

}
