/*
 * Two-field holder carried alongside recommendation lists, with a plain getter and setter for each
 * field and no validation.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planet.feed.model.vlog.BaseType;

public class RecomTransData extends BaseType {

    // 下拉刷新
    private String recom_req;
    // 缓存id:用于标识离线缓存接口返回的数据是否是同一批次
    private int cacheid;



    public String getRecom_req() {
        return recom_req;
    }

    public void setRecom_req(String recom_req) {
        this.recom_req = recom_req;
    }

    /**
     * Returns 0 when no cache id was ever set, because an int field defaults to zero.
     */
    public int getCacheid() {
        return cacheid;
    }

    public void setCacheid(int cacheid) {
        this.cacheid = cacheid;
    }
}
