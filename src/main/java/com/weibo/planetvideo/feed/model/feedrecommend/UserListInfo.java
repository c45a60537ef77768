/*
 * Gson-mapped model for one entry of a recommended-user list. It pairs a UserInfo with the
 * recommendation strings and RecomTransData read from snake_case JSON keys through the field
 * annotations.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class UserListInfo extends BaseType {

    @SerializedName("recom_info")
    private String recomInfo;
    @SerializedName("feedback_ext")
    private String feedbackExt;
    @SerializedName("recom_trans_param")
    private RecomTransData recomTransParam;
    private UserInfo user;

    public String getRecomInfo() {
        return recomInfo;
    }

    public void setRecomInfo(String recomInfo) {
        this.recomInfo = recomInfo;
    }

    public String getFeedbackExt() {
        return feedbackExt;
    }

    public void setFeedbackExt(String feedbackExt) {
        this.feedbackExt = feedbackExt;
    }

    public RecomTransData getRecomTransParam() {
        return recomTransParam;
    }

    public void setRecomTransParam(RecomTransData recomTransParam) {
        this.recomTransParam = recomTransParam;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
