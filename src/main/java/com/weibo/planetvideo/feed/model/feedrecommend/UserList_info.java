/*
 * Data model for a recommended-user entry: the user, a recommendation info string, a feedback
 * extension string and a RecomTransData parameter object. Gson-style field names keep the JSON
 * keys, and the accessors only read and write the fields.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.feed.model.vlog.BaseType;

public class UserList_info extends BaseType {

    private UserInfo user;
    private String recom_info;
    private String feedback_ext;
    private RecomTransData recom_trans_param;

    public String getFeedback_ext() {
        return feedback_ext;
    }

    public String getRecom_info() {
        return recom_info;
    }

    public RecomTransData getRecom_trans_param() {
        return recom_trans_param;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setFeedback_ext(String feedback_ext) {
        this.feedback_ext = feedback_ext;
    }

    public void setRecom_info(String recom_info) {
        this.recom_info = recom_info;
    }

    public void setRecom_trans_param(RecomTransData recom_trans_param) {
        this.recom_trans_param = recom_trans_param;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
