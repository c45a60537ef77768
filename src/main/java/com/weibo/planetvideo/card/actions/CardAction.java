/*
 * Gson model for a card action that maps action_type and action_log to camel-case fields. The log
 * stays a raw string, so the caller must parse any JSON in it.
 */
package com.weibo.planetvideo.card.actions;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

/**
 * 卡片上的一个动作：类型（如 follow_action）和执行时要发的日志（JSON 字符串）
 */
public class CardAction extends BaseType {
    @SerializedName("action_type")
    private String actionType;
    @SerializedName("action_log")
    private String actionLog;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionLog() {
        return actionLog;
    }

    public void setActionLog(String actionLog) {
        this.actionLog = actionLog;
    }
}
