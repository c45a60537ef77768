/*
 * Sends the statistics log attached to a card action. performAction finds the action of a given
 * type in one wrapper and sends its JSON actionLog through LogSender with the given
 * StatisticsContext. performActions tries several wrappers in order until one log is sent, so
 * callers pass them in priority order, e.g. an item before its enclosing card.
 */
package com.weibo.planetvideo.card.actions;

import android.text.TextUtils;

import com.weibo.planetvideo.card.model.BaseCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.log.ActLog;
import com.weibo.planetvideo.framework.log.LogSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行卡片Action的工具类。
 * 封装了执行各种Action的方法，也封装了执行的通用代码。
 * <p>
 */
public class CardActionHelper {

    /**
     * 执行多个ActionsWrapper对象中的某一个Action对象，直到该Action被执行。
     *
     * @return 返回：是否有一个Action被执行了。
     * true：有一个Action被执行了，false：都没被执行。
     */
    public static boolean performActions(StatisticsContext context, String actionType, BaseActionsWrapper... actionsWrapper) {
        if (actionsWrapper == null) {
            return false;
        }
        // Stops at the first wrapper that sends a log, and null elements fall through because
        // performAction returns false for them. E.g. with (user, seriesCard), the card's action is
        // tried only when the user's returns false.
        for (BaseActionsWrapper wrapper : actionsWrapper) {
            if (performAction(context, actionType, wrapper)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 执行某个ActionsWrapper对象中的某个Action对象。
     * 封装了以下主要代码：
     * <ul>
     * <li>获取{@code actionsWrapper}中类型为{@code actionType}的{@link CardAction}，如果获取不到则什么都不执行。</li>
     * <li>根据{@link CardAction#getActionLog()}发送日志，如果有非空的actionLog字段。</li>
     * </ul>
     *
     * @param actionType     {@link CardAction#getActionType()}
     * @param actionsWrapper 从中获取Action的ActionsWrapper对象。
     * @return 返回：是否发送了Action的日志。
     * true：找到了指定类型且actionLog非空的Action，并发送了日志；
     * false：没有找到指定的类型、actionLog为空或者actionLog解析失败。
     */
    public static boolean performAction(StatisticsContext context, String actionType, BaseActionsWrapper actionsWrapper) {
        if (actionsWrapper != null) {
            CardAction action;
            // For a card, actions inside its data object take precedence; the card's own list is
            // the fallback when data is not a wrapper or lacks that type.
            if (actionsWrapper instanceof BaseCard) {
                Object data = ((BaseCard) actionsWrapper).getData();
                if (data instanceof BaseActionsWrapper) {
                    action = ((BaseActionsWrapper) data).getAction(actionType);
                } else {
                    action = null;
                }
                if (action == null) {
                    action = actionsWrapper.getAction(actionType);
                }
            } else {
                action = actionsWrapper.getAction(actionType);
            }
            if (action != null && !TextUtils.isEmpty(action.getActionLog())) {
                try {
                    // actionLog must be a JSON object string. A parse failure prints the trace and
                    // returns false, which lets performActions move on to the next wrapper.
                    JSONObject obj = new JSONObject(action.getActionLog());
                    LogSender.send(new ActLog(obj), context);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }
}
