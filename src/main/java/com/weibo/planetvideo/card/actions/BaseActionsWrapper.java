/*
 * Holds a Gson-mapped list of CardAction objects and finds them by action type through a map that
 * is built lazily on the first getAction call and rebuilt after setActions.
 */
package com.weibo.planetvideo.card.actions;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一组CardAction封装。
 * 提供了通过{@link CardAction#getActionType()}索引Action的方法。
 */
public class BaseActionsWrapper extends BaseType {

    @SerializedName("actions")
    private List<CardAction> actions;

    /**
     * Index by action type; it is null until the first lookup and is reset to null by setActions
     * so that the next lookup rebuilds it.
     */
    private Map<String, CardAction> actionsMap;

    public List<CardAction> getActions() {
        return actions;
    }

    public void setActions(List<CardAction> actions) {
        this.actions = actions;
        this.actionsMap = null;
    }

    private boolean initActionsMap() {
        if (actions == null) {
            return false;
        }

        if (actionsMap == null) {
            actionsMap = new HashMap<>();
        } else {
            actionsMap.clear();
        }

        // When two actions share a type, the later one in the list wins.
        for (CardAction action : actions) {
            actionsMap.put(action.getActionType(), action);
        }

        return true;
    }

    public CardAction getAction(String actionType) {
        // A null action list makes every lookup return null without building the map.
        if (actionsMap == null && !initActionsMap()) {
            return null;
        }

        return actionsMap.get(actionType);
    }

    public BaseActionsWrapper() {
    }

    /**
     * Shares the same list reference as the source; the map stays null and is rebuilt on the first
     * lookup.
     */
    public BaseActionsWrapper(BaseActionsWrapper copy) {
        this.actions = copy.actions;
    }
}
