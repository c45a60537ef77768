/*
 * Chooses the manifest protocol a video is requested with, and maps the device network type.
 * resolveSupportProtocol checks the video's protocol list for "dash" first, which is usable only
 * when switch 42 is on. It then checks for "general", which is usable unless switch 56 is on. A
 * null result means neither applies. getNetworkType returns -1 when the player has no context.
 */
package com.sina.weibo.player.dash;

import android.content.Context;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.model.TaggedValue;
import com.sina.weibo.player.net.NetUtils2;

/**
 * 常用工具类。
 */
public class MpdUtils {

    /**
     * 当前环境可支持的视频网络协议类型。Dash优先。
     */
    public static String resolveSupportProtocol(TaggedValue video) {
        String[] protocols = null;
        if (video != null) {
            protocols = video.values;
        }
        // Dash wins whenever both are listed and allowed.
        if (isSupportDash(protocols)) {
            return "dash";
        }
        if (isSupportGeneralManifest(protocols)) {
            return "general";
        }
        return null;
    }

    /**
     * 当前环境是否支持Dash协议视频。
     *
     * @param supports - 支持的协议列表。
     */
    public static boolean isSupportDash(String... supports) {
        // A null list, e.g. from a null video, gives false.
        if (supports != null) {
            boolean hasDash = false;
            for (String protocol : supports) {
                if ("dash".equals(protocol)) {
                    hasDash = true;
                    break;
                }
            }
            if (hasDash && StrategyRegistry.isEnabled(42)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前环境是否支持一般协议视频。
     *
     * @param supports - 支持的协议列表。
     */
    public static boolean isSupportGeneralManifest(String... supports) {
        if (supports != null) {
            boolean hasGeneral = false;
            for (String protocol : supports) {
                if ("general".equals(protocol)) {
                    hasGeneral = true;
                    break;
                }
            }
            if (hasGeneral && !StrategyRegistry.isEnabled(56)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 当前网络环境。
     */
    public static int getNetworkType() {
        Context context = PlayerManager.getInstance().getContext();
        if (context != null) {
            int netType = NetUtils2.getNetworkType();
            // NetUtils2 type 1 maps to 0 and type 2 maps to 1; any other value gives -1.
            switch (netType) {
                case 1: {
                    return 0;
                }
                case 2: {
                    return 1;
                }
                default: {
                    return -1;
                }
            }
        } else {
            return -1;
        }
    }

}
