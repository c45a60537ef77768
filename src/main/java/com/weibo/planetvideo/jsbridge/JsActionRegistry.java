/*
 * Maps JavaScript bridge action and event names to fully qualified class names and instantiates
 * them by reflection, so each successful createAction or createEvent call yields a new object
 * built with its no-argument constructor. Empty or unknown names give null, and reflection
 * failures are logged and also give null. createInitialEvents builds only the
 * "_fontSettingChanged" listener, which the bridge manager keeps as a core listener.
 */
package com.weibo.planetvideo.jsbridge;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.jsbridge.listener.BridgeAction;
import com.weibo.planetvideo.jsbridge.listener.Lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsActionRegistry {

    /**
     * Map values are built as package prefix plus simple class name, e.g. "pickImage" resolves to
     * com.weibo.planetvideo.jsbridge.action.PickImageAction.
     */
    private static String actionPackage = "com.weibo.planetvideo.jsbridge.action.";
    private static String eventPackage = "com.weibo.planetvideo.jsbridge.event.";
    private static Map<String, String> actionMap;
    private static Map<String, String> eventMap;

    static {
        actionMap = new HashMap<>();
        actionMap.put("pickImage", actionPackage + "PickImageAction");
        actionMap.put("setBrowserTitle", actionPackage + "SetBrowserTitleAction");
        actionMap.put("getBrowserInfo", actionPackage + "GetBrowserInfoAction");
        actionMap.put("openMenu", actionPackage + "GetOpenMoreMenuAction");
        actionMap.put("loginWeiboAccount", actionPackage + "CookieSyncAction");
        actionMap.put("bindWeixin", actionPackage + "BindWeixinAction");
        actionMap.put("loginWithALT", actionPackage + "LoginWithALTAction");
        actionMap.put("checkAvailability", actionPackage + "CheckAvailablityAction");
        actionMap.put("getAid", actionPackage + "GetAidAction");
        actionMap.put("getUserInfo", actionPackage + "GetUserInfoAction");
        actionMap.put("recordLog", actionPackage + "RecordLogAction");
        eventMap = new HashMap<>();
        eventMap.put("_fontSettingChanged", eventPackage + "BrowserTextSizeChangeDispatcher");
        eventMap.put("visibilityChange", eventPackage + "VisibilityChangeDispatcher");
    }

    public static BridgeAction createAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        String className = actionMap.get(action);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        BridgeAction invoke = null;
        try {
            // The target class needs an accessible no-argument constructor; a class that does not
            // implement BridgeAction raises a ClassCastException, which none of these catch blocks
            // handle.
            invoke = (BridgeAction) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            LogUtils.printStackTrace(e);
        } catch (InstantiationException e) {
            LogUtils.printStackTrace(e);
        } catch (IllegalAccessException e) {
            LogUtils.printStackTrace(e);
        }
        return invoke;
    }

    public static Map<String, Lifecycle> createInitialEvents() {
        Map<String, Lifecycle> out = new HashMap<>();
        // Only the font-setting dispatcher is created up front; "visibilityChange" is instantiated
        // only when a page registers it through createEvent.
        String className = eventMap.get("_fontSettingChanged");
        Lifecycle value = instantiateListener(className);
        if (value != null) {
            out.put("_fontSettingChanged", value);
        }

        return out;
    }

    private static Lifecycle instantiateListener(String className) {
        Lifecycle out = null;
        try {
            out = (Lifecycle) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            LogUtils.printStackTrace(e);
        } catch (InstantiationException e) {
            LogUtils.printStackTrace(e);
        } catch (IllegalAccessException e) {
            LogUtils.printStackTrace(e);
        }
        return out;
    }

    public static Lifecycle createEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return null;
        }
        String className = eventMap.get(event);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // Returns a fresh instance per call; caching one per name is left to the caller.
        return instantiateListener(className);
    }

    public static List<String> getActionNames() {
        // A copy of the keys is returned, so callers cannot change the registry; the order is
        // whatever the HashMap yields.
        List<String> list = new ArrayList<>();
        list.addAll(actionMap.keySet());
        return list;
    }

    public static List<String> getEventNames() {
        List<String> list = new ArrayList<>();
        list.addAll(eventMap.keySet());
        return list;
    }

}
