/*
 * Pairs one recommended user with the recommendation info, feedback string and transfer parameters
 * that came with it; items of this type fill the author list of RecommendData.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planet.feed.model.vlog.BaseType;

public class UserList_info extends BaseType {

    private String recom_info;
    private String feedback_ext;
    private Recom_trans_param recom_trans_param;
    /**
     * The user and the three other fields are stored as given, and no accessor checks for null.
     */
    private UserInfo user;

    public String getRecom_info() {
        return recom_info;
    }

    public void setRecom_info(String recom_info) {
        this.recom_info = recom_info;
    }

    public String getFeedback_ext() {
        return feedback_ext;
    }

    public void setFeedback_ext(String feedback_ext) {
        this.feedback_ext = feedback_ext;
    }

    public Recom_trans_param getRecom_trans_param() {
        return recom_trans_param;
    }

    public void setRecom_trans_param(Recom_trans_param recom_trans_param) {
        this.recom_trans_param = recom_trans_param;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }


}
