/*
 * Wraps the LelinkSourceSDK singleton for device discovery, connection and media casting, and
 * turns SDK callbacks into messages delivered on the main thread. bindSdk must run first, because
 * the connect, play and browse listeners are registered only from a successful bind callback. Each
 * listener holds the core through a WeakReference and forwards into it. The core then posts a text
 * message followed by a coded event to CastHandler, which hands both to the one CastEventListener
 * set through setCallback. Discovered devices are cached in devices, startPosition holds a
 * requested start offset until playback starts, and each notable step is also logged as a
 * statistics action through CastStatsHelper.
 */
package com.sina.weibo.screencast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.api.IBindSdkListener;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.NetUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * 投屏核心组件
 */
public class ScreenCastCore {

    /**
     * Last non-empty filtered browse result. It is null until the first browse callback and stays
     * unchanged when a callback brings no usable device.
     */
    private List<LelinkServiceInfo> devices;

    /**
     * Bound to the main looper, so every delivery to the listener runs on the UI thread whatever
     * thread the SDK calls back on.
     */
    private CastHandler handler = new CastHandler(Looper.getMainLooper());

    /**
     * Set by playMedia and replayed as a seek on the next onStart, then reset to zero so a later
     * onStart does not seek again.
     */
    private int startPosition;//记录需要跳转的位置

    /**
     * Created lazily by getAppContext and used for every report except the bind report, which uses
     * the context passed to bindSdk.
     */
    private StatisticsContext appContext;

    /**
     * Applied to the SDK's debug mode after every bind callback, whether the bind succeeded or
     * not.
     */
    private static boolean isDebug = true;

    public StatisticsContext getAppContext() {
        if (appContext == null) {
            appContext = new DefaultStatisticsContext(BaseApp.getApp());
        }
        return appContext;
    }

    /**
     * Replaces any earlier listener. Passing null stops delivery, and messages already queued are
     * then skipped by the handler's null check.
     */
    public void setCallback(CastEventListener callback) {
        handler.setCallback(callback);
    }

    /**
     * The bind result arrives asynchronously in BindSdkListener. It holds statisticsContext
     * weakly, so if that context is collected, a default one is used for the bind report.
     */
    public void bindSdk(StatisticsContext statisticsContext) {
        LelinkSourceSDK.getInstance().bindSdk(BaseApp.getApp(), "YOUR_APP_ID", "YOUR_APP_SECRET",
            new BindSdkListener(this, statisticsContext));
    }

    /**
     * Called only from a successful bind. Each call installs fresh listener instances, each
     * holding this core weakly.
     */
    private void registerListeners() {
        LelinkSourceSDK.getInstance().setConnectListener(new ConnectListener(this));
        LelinkSourceSDK.getInstance().setPlayListener(new PlayerListener(this));
        LelinkSourceSDK.getInstance().setBrowseResultListener(new com.sina.weibo.screencast.ScreenCastCore.BrowseListener(this));
    }

    /**
     * Returns the cached list itself, not a copy, so callers see later browse updates and share
     * the same instance.
     */
    public List<LelinkServiceInfo> getDevices() {
        return devices;
    }

    /**
     * Without Wi-Fi no browse starts. EVENT_WRONG_NOTWIFI is instead delivered after 500 ms as a
     * code event with no payload and no preceding text message.
     */
    public void startBrowse() {
        if (NetUtils.isWifiConnected(BaseApp.getApp())) {
            LelinkSourceSDK.getInstance().startBrowse();
            AppLog.debug("ScreenCastCore", "startBrowse()");
        } else if (handler != null) {
            AppLog.debug("ScreenCastCore", "browse error");
            handler.sendMessageDelayed(newCodeMessage(EVENT_WRONG_NOTWIFI), DELAY_500);
        }
    }

    public void stopBrowse() {
        LelinkSourceSDK.getInstance().stopBrowse();
        AppLog.debug("ScreenCastCore", "stopBrowse()");
    }

    /**
     * A null device is ignored entirely, including the stop. Otherwise playback is stopped before
     * the disconnect is requested.
     */
    public void disconnect(LelinkServiceInfo lelinkServiceInfo) {
        if (lelinkServiceInfo != null) {
            stopPlay();
            LelinkSourceSDK.getInstance().disConnect(lelinkServiceInfo);
            AppLog.debug("ScreenCastCore", "disConnect()" + lelinkServiceInfo.getName());
        }
    }

    /**
     * A null device does nothing. mediaType and text go to the SDK unchanged as the player type
     * and URL.
     */
    public void playMedia(LelinkServiceInfo lelinkServiceInfo, String text, int mediaType, String pin, int startPos) {
        if (lelinkServiceInfo == null) return;
        LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();
        lelinkPlayerInfo.setLelinkServiceInfo(lelinkServiceInfo);
        lelinkPlayerInfo.setType(mediaType);
        lelinkPlayerInfo.setUrl(text);

        // A null or empty pin leaves this option unset.
        if (!TextUtils.isEmpty(pin)) {
            lelinkPlayerInfo.setOption(65542, pin);
        }
        lelinkPlayerInfo.setStartPosition(startPos);

        LelinkSourceSDK.getInstance().startPlayMedia(lelinkPlayerInfo);
        // Stored after playback is requested. For example, startPos 30000 makes the first onStart
        // call seekTo(30000) and then reset the field to 0.
        this.startPosition = startPos;
        AppLog.info("ScreenCastCore", "playNetMedia:name:" + CastStatsHelper.playerInfoToJson(lelinkPlayerInfo));

        reportPlay(lelinkPlayerInfo);
    }

    public void pause() {
        LelinkSourceSDK.getInstance().pause();
        AppLog.debug("ScreenCastCore", "pause()");
    }

    public void resume() {
        LelinkSourceSDK.getInstance().resume();
        AppLog.debug("ScreenCastCore", "resume()");
    }

    public void stopPlay() {
        LelinkSourceSDK.getInstance().stopPlay();
        AppLog.debug("ScreenCastCore", "stop()");
    }

    public void seekTo(int ms) {
        LelinkSourceSDK.getInstance().seekTo(ms);
        AppLog.debug("ScreenCastCore", "seekTo()" + ms);
    }

    /**
     * Text messages put the string in obj under MSG_TEXT_MESSAGE. CastHandler passes that string
     * to onMessage.
     */
    private static Message newTextMessage(String msg) {
        Message message = Message.obtain();
        message.what = MSG_TEXT_MESSAGE;
        message.obj = msg;
        return message;
    }

    private static Message newCodeMessage(int code) {
        return newMessage(code, null);
    }

    /**
     * Code messages put the event in arg1 and an optional payload in obj. A null object leaves obj
     * unset, so the listener receives null as content.
     */
    private static Message newMessage(int code, Object object) {
        Message message = Message.obtain();
        message.what = MSG_CODE_MESSAGE;
        message.arg1 = code;
        if (object != null) {
            message.obj = object;
        }
        return message;
    }

    /**
     * Both messages go to the same handler, so the text always arrives before the code.
     */
    protected void notifyStatus(String text, int code) {
        if (handler != null) {
            handler.sendMessage(newTextMessage(text));
            handler.sendMessage(newCodeMessage(code));
        }
    }

    /**
     * The text doubles as the event payload, so EVENT_PLAY_ERROR listeners get the tip as content,
     * and that tip may be null.
     */
    protected void notifyStatusWithObject(String text, int code) {
        if (handler != null) {
            handler.sendMessage(newTextMessage(text));
            handler.sendMessage(newMessage(code, text));//text也需要作为对象传递
        }
    }

    /**
     * cur is boxed to an Integer and delivered as the event content.
     */
    protected void notifyProgress(String text, int code, int cur) {
        if (handler != null) {
            handler.sendMessage(newTextMessage(text));
            handler.sendMessage(newMessage(code, cur));
        }
    }

    /**
     * Holds the core and the context weakly, so the SDK keeping this listener does not keep either
     * of them alive.
     */
    private static class BindSdkListener implements IBindSdkListener {
        private WeakReference<ScreenCastCore> coreRef;
        private WeakReference<StatisticsContext> appContextRef;

        public BindSdkListener(ScreenCastCore core, StatisticsContext appContext) {
            coreRef = new WeakReference<ScreenCastCore>(core);
            appContextRef = new WeakReference<StatisticsContext>(appContext);
        }

        @Override
        public void onBindCallback(boolean success) {
            // If the core has been collected, nothing is registered or reported, but debug mode is
            // still applied below.
            final ScreenCastCore core = coreRef.get();
            if (core != null) {
                if (success) {
                    core.registerListeners();
                }
                StatisticsContext appCont = appContextRef.get();
                if (appCont == null) {
                    appCont = new DefaultStatisticsContext(BaseApp.getApp());
                }
                core.reportBind(success, appCont);
            }

            LelinkSourceSDK.getInstance().setDebugMode(isDebug);
        }

    }

    /**
     * Translates SDK playback callbacks into core events. Each callback first resolves the weakly
     * held core and does nothing further if it is gone.
     */
    private static class PlayerListener implements ILelinkPlayerListener {

        private WeakReference<ScreenCastCore> coreRef;

        public PlayerListener(ScreenCastCore core) {
            coreRef = new WeakReference<ScreenCastCore>(core);
        }

        private ScreenCastCore getCore() {
            if (coreRef == null) {
                return null;
            } else {
                return coreRef.get();
            }
        }

        @Override
        public void onSeekComplete(int position) {
            AppLog.debug("ScreenCastCore", "onSeekComplete position:" + position);

            if (getCore() != null)
                getCore().notifyProgress("设置进度", EVENT_SEEK_COMPLETE, position);
        }

        @Override
        public void onLoading() {
            ScreenCastCore core = getCore();
            if (core != null) {
                core.notifyStatus("开始加载", EVENT_PLAY_LOADING);
            }
        }

        @Override
        public void onCompletion() {
            AppLog.debug("ScreenCastCore", "onCompletion");

            if (getCore() != null)
                getCore().notifyStatus("播放完成", EVENT_PLAY_COMPLETION);
        }

        @Override
        public void onStart() {
            AppLog.debug("ScreenCastCore", "onStart:");

            ScreenCastCore core = getCore();
            if (core != null) {
                core.notifyStatus("开始播放", EVENT_PLAY_START);
                // The start event is posted before the stored start offset is sought.
                core.resumeSeekPosition();
            }
        }

        @Override
        public void onPause() {
            AppLog.debug("ScreenCastCore", "onPause");

            if (getCore() != null)
                getCore().notifyStatus("暂停播放", EVENT_PLAY_PAUSE);
        }

        @Override
        public void onStop() {
            AppLog.debug("ScreenCastCore", "onStop");

            if (getCore() != null)
                getCore().notifyStatus("播放结束", EVENT_PLAY_STOP);
        }

        /**
         * Numeric info callbacks are only logged and never reach listeners.
         */
        @Override
        public void onInfo(int what, int extra) {
            AppLog.debug("ScreenCastCore", "onInfo what:" + what + " extra:" + extra);
        }

        @Override
        public void onError(int what, int extra) {
            AppLog.debug("ScreenCastCore", "onError what:" + what + " extra:" + extra);

            // The default tip survives only when what is 211000, 211010 or 210020 and extra is
            // 211026, and any unlisted what yields null. For example, what 210000 with extra
            // 210001 yields the file-not-found tip, while what 210010 with extra 210001 yields
            // null.
            String errorTips = "请输入投屏码";
            if (what == 210000) {
                if (extra == 210001) {
                    errorTips = "文件不存在";
                } else if (extra == 210004) {
                    errorTips = "IM TV不在线";
                } else if (extra == 210002) {
                    errorTips = null;
                } else if (extra == 210003) {
                    errorTips = "IM不支持的媒体类型";
                } else {
                    errorTips = "未知";
                }
            } else if (what == 211000) {
                if (extra == 211001) {
                    errorTips = "不支持镜像";
                } else if (extra == 211002) {
                    errorTips = "镜像权限拒绝";
                } else if (extra == 211004) {
                    errorTips = "设备不支持镜像";
                } else if (extra != 211026) {
                    errorTips = null;
                }
            } else if (what == 211010) {
                if (extra == 211012) {
                    errorTips = "获取镜像信息出错";
                } else if (extra == 211011) {
                    errorTips = "获取镜像端口出错";
                } else if (extra != 211026) {
                    errorTips = null;
                }
            } else if (what == 210010) {
                if (extra == 210012) {
                    errorTips = "播放无响应";
                } else {
                    errorTips = null;
                }
            } else if (what == 210030) {
                if (extra == 210012) {
                    errorTips = "退出播放无响应";
                } else {
                    errorTips = null;
                }
            } else if (what == 210020) {
                if (extra == 210012) {
                    errorTips = "暂停无响应";
                } else if (extra != 211026) {
                    errorTips = null;
                }
            } else if (what == 210040) {
                if (extra == 210012) {
                    errorTips = "恢复无响应";
                } else {
                    errorTips = null;
                }
            } else {
                errorTips = null;
            }

            ScreenCastCore core = getCore();
            if (core != null) {
                // Raw codes are reported before notifying, so statistics also capture errors whose
                // tip is null.
                core.reportError(what, extra);
                core.notifyStatusWithObject(errorTips, EVENT_PLAY_ERROR);
            }

        }

        @Override
        public void onVolumeChanged(float percent) {
            AppLog.debug("ScreenCastCore", "onVolumeChanged percent:" + percent);
        }

        @Override
        public void onInfo(int what, String extra) {

        }

        @Override
        public void onPositionUpdate(long duration, long position) {
            AppLog.debug("ScreenCastCore", "onPositionUpdate duration:" + duration + " position:" + position);

            // Sent as the array {duration, position} with EVENT_UPDATE_POS, with no text message
            // before it.
            long[] des = new long[]{duration, position};
            if (getCore() != null && getCore().handler != null) {
                getCore().handler.sendMessage(newMessage(EVENT_UPDATE_POS, des));
            }
        }
    }

    /**
     * Forwards connect and disconnect callbacks to the weakly held core. The device name is logged
     * first, before the core is checked.
     */
    private static class ConnectListener implements IConnectListener {

        private WeakReference<ScreenCastCore> coreRef;

        public ConnectListener(ScreenCastCore core) {
            coreRef = new WeakReference<ScreenCastCore>(core);
        }

        @Override
        public void onConnect(LelinkServiceInfo info, int conType) {
            AppLog.debug("ScreenCastCore", "onConnect:" + info.getName());
            AppLog.info("ScreenCastCore", "onConnect:name:" + CastStatsHelper.serviceInfoToJson(info));

            ScreenCastCore core = coreRef.get();
            if (core != null) {
                core.onConnected(info, conType);
            }
        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int disconnectType, int errorCode) {
            AppLog.debug("ScreenCastCore", "onDisconnect:" + info.getName() + " disConnectType:" + disconnectType + " extra:" + errorCode);

            ScreenCastCore core = coreRef.get();
            if (core != null) {
                core.onDisconnected(info, disconnectType, errorCode);
            }
        }
    }

    /**
     * conType 1, 3 and 5 get their own labels, and any other value is labelled IM. An empty device
     * name produces the pin-code wording, and the device info itself is the event payload. The
     * connection is reported to statistics even when no message is sent.
     */
    protected void onConnected(LelinkServiceInfo info, int conType) {
        if (handler != null) {
            String conTypeName;
            if (conType == 1) {
                conTypeName = "Lelink";
            } else if (conType == 3) {
                conTypeName = "DLNA";
            } else if (conType == 5) {
                conTypeName = "NEW_LELINK";
            } else {
                conTypeName = "IM";
            }
            String msg;
            if (TextUtils.isEmpty(info.getName())) {
                msg = "pin码连接" + conTypeName + "成功";
            } else {
                msg = info.getName() + "连接" + conTypeName + "成功";
            }

            handler.sendMessage(newTextMessage(msg));
            handler.sendMessage(newMessage(EVENT_DEVICE_CONNECTED, info));
        }

        reportConnected(info, conType);
    }

    /**
     * Every disconnect is reported first. Only types 212000 and 212010 notify the listener, and
     * any other type is only reported.
     */
    protected void onDisconnected(LelinkServiceInfo info, int disconnectType, int errorCode) {
        reportDisconnected(info, disconnectType, errorCode);

        if (disconnectType == 212000) {//正常断开连接
            if (handler != null) {
                String msg;
                if (TextUtils.isEmpty(info.getName())) {
                    msg = "pin码连接断开";
                } else {
                    msg = info.getName() + "连接断开";
                }
                handler.sendMessage(newTextMessage(msg));
                handler.sendMessage(newMessage(EVENT_DEVICE_DISCONNECTED, info));
            }

        } else if (disconnectType == 212010) {//错误断开连接
            // An error code outside 212011 to 212015 leaves msg null, and that null text is still
            // posted before EVENT_DEVICE_CONNECTE_ERROR.
            String msg = null;
            if (errorCode == 212011) {
                msg = info.getName() + "连接失败";
            } else if (errorCode == 212012) {
                msg = info.getName() + "等待确认";
            } else if (errorCode == 212013) {
                msg = info.getName() + "连接拒绝";
            } else if (errorCode == 212014) {
                msg = info.getName() + "连接超时";
            } else if (errorCode == 212015) {
                msg = info.getName() + "连接黑名单";
            }

            if (handler != null) {
                handler.sendMessage(newTextMessage(msg));
                handler.sendMessage(newMessage(EVENT_DEVICE_CONNECTE_ERROR, info));
            }
        }
    }

    /**
     * Passes browse results to the weakly held core. The log shows size 0 when the list is null.
     */
    private static class BrowseListener implements IBrowseListener {

        private WeakReference<ScreenCastCore> coreRef;

        public BrowseListener(ScreenCastCore core) {
            coreRef = new WeakReference<ScreenCastCore>(core);
        }

        @Override
        public void onBrowse(int resultCode, List<LelinkServiceInfo> lelinkServiceInfos) {
            AppLog.debug("ScreenCastCore", "resultCode：" + resultCode + ", onSuccess size:" + (lelinkServiceInfos == null ? 0 : lelinkServiceInfos.size()));

            ScreenCastCore core = coreRef.get();
            if (core != null) {
                core.onBrowseResult(resultCode, lelinkServiceInfos);
            }
        }
    }

    /**
     * Handles only the two internal message kinds. A message with any other what, or any message
     * while no callback is set, is dropped.
     */
    private static class CastHandler extends Handler {

        private CastEventListener callback;

        private CastHandler(Looper looper) {
            super(looper);
        }

        private void setCallback(CastEventListener callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TEXT_MESSAGE:
                    String message = (String) msg.obj;
                    if (callback != null) {
                        callback.onMessage(message);
                    }
                    break;
                case MSG_CODE_MESSAGE:
                    int code = msg.arg1;
                    Object object = msg.obj;
                    if (callback != null) {
                        callback.onEvent(code, object);
                    }
                    break;
            }
        }

    }

    /**
     * Devices whose type equals IM, ignoring case, are skipped. A null or empty type is kept.
     */
    protected void onBrowseResult(int resultCode, List<LelinkServiceInfo> lelinkServiceInfos) {
        if (devices == null) devices = new ArrayList<>();
        List<LelinkServiceInfo> newList = new ArrayList<>();
        if (lelinkServiceInfos != null) {
            for (LelinkServiceInfo info : lelinkServiceInfos) {
                String type = info.getTypes();
                if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("IM")) {
                    //跳过IM类型的设备
                    continue;
                }
                newList.add(info);
            }
        }
        // An empty filtered list keeps the previous cache. For example, a callback holding only IM
        // devices leaves the earlier devices in place, and a success then still reports
        // EVENT_SEARCH_SUCCESS if that earlier list was non-empty.
        if (!newList.isEmpty()) {
            devices.clear();
            devices.addAll(newList);
        }

        // Result code 1 counts as success. The device table is logged and sent as a text message,
        // then EVENT_SEARCH_EMPTY or EVENT_SEARCH_SUCCESS follows, depending on the cached list
        // rather than on this callback alone.
        if (resultCode == 1) {

            AppLog.debug("ScreenCastCore", "browse success");
            StringBuilder sb = new StringBuilder();
            sb.append("\n---------------------------\n");
            if (devices != null) {
                for (LelinkServiceInfo info : devices) {
                    sb.append("name：")
                            .append(info.getName())
                            .append(" uid: ")
                            .append(info.getUid())
                            .append(" type:")
                            .append(info.getTypes())
                            .append("\n");
                }
                sb.append("---------------------------\n");
                AppLog.verbose("ScreenCastCore", sb.toString());

                if (handler != null) {
                    handler.sendMessage(newTextMessage(sb.toString()));
                    if (devices.isEmpty()) {
                        handler.sendMessage(newCodeMessage(EVENT_SEARCH_EMPTY));
                    } else {
                        handler.sendMessage(newCodeMessage(EVENT_SEARCH_SUCCESS));
                    }
                }
            }
        } else {
            // Any other result code sends the same Auth error text and EVENT_SEARCH_ERROR. The raw
            // code is reported to statistics unless it equals 2.
            if (handler != null) {
                AppLog.debug("ScreenCastCore", "browse error:Auth error");
                handler.sendMessage(newTextMessage("搜索错误：Auth错误"));
                handler.sendMessage(newCodeMessage(EVENT_SEARCH_ERROR));
            }
            if (resultCode != EVENT_SEARCH_ERROR) {
                reportState(resultCode);
            }
        }
    }

    /**
     * All reports use action 5013 and differ by scene_id: 1 bind, 2 browse state, 3 connect and
     * disconnect (operation 1 or 2), 4 play, 5 playback error.
     */
    protected void reportConnected(LelinkServiceInfo info, int conType) {
        Bundle bundle = new Bundle();
        bundle.putInt("scene_id", 3);
        bundle.putInt("extra_code", conType);
        bundle.putInt("operation", 1);
        bundle.putString("lelink_service_info", CastStatsHelper.serviceInfoToJson(info).toString());
        CastStatsHelper.logAction(getAppContext(), "5013", bundle);
    }

    protected void reportDisconnected(LelinkServiceInfo info, int disconnectType, int errorCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("scene_id", 3);
        bundle.putInt("extra_code", errorCode);
        bundle.putInt("operation", 2);
        bundle.putInt("disconnect_type", disconnectType);
        bundle.putString("lelink_service_info", CastStatsHelper.serviceInfoToJson(info).toString());
        CastStatsHelper.logAction(getAppContext(), "5013", bundle);
    }

    protected void reportBind(boolean isSuccess, StatisticsContext statisticsContext) {
        Bundle bundle = new Bundle();
        bundle.putInt("scene_id", 1);
        bundle.putInt("is_bind", isSuccess ? 1 : 0);
        CastStatsHelper.logAction(statisticsContext, "5013", bundle);
    }

    protected void reportPlay(LelinkPlayerInfo info) {
        Bundle bundle = new Bundle();
        bundle.putInt("scene_id", 4);
        bundle.putString("lelink_player_info", CastStatsHelper.playerInfoToJson(info).toString());
        CastStatsHelper.logAction(getAppContext(), "5013", bundle);
    }

    protected void reportState(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("scene_id", 2);
        bundle.putInt("state_code", code);
        CastStatsHelper.logAction(getAppContext(), "5013", bundle);
    }

    protected void reportError(int what, int extra) {
        Bundle bundle = new Bundle();
        bundle.putInt("scene_id", 5);
        bundle.putInt("extra_code", extra);
        bundle.putInt("error_type", what);
        CastStatsHelper.logAction(getAppContext(), "5013", bundle);
    }

    /**
     * Only a positive offset triggers a seek, and clearing it to zero makes the seek happen once
     * per playMedia call.
     */
    private void resumeSeekPosition() {
        if (startPosition > 0) {
            seekTo(startPosition);
            startPosition = 0;
        }
    }

    /**
     * Event codes are delivered in arg1 to CastEventListener.onEvent, grouped as search 1 to 3,
     * device 10 to 12 and playback 20 to 27.
     */
    public static final int EVENT_WRONG_NOTWIFI = 2;
    public static final int EVENT_SEARCH_SUCCESS = 1;
    public static final int EVENT_SEARCH_ERROR = 2;
    public static final int EVENT_SEARCH_EMPTY = 3;

    public static final int EVENT_DEVICE_CONNECTED = 10;
    public static final int EVENT_DEVICE_DISCONNECTED = 11;
    public static final int EVENT_DEVICE_CONNECTE_ERROR = 12;

    public static final int EVENT_PLAY_START = 20;
    public static final int EVENT_PLAY_PAUSE = 21;
    public static final int EVENT_PLAY_COMPLETION = 22;
    public static final int EVENT_PLAY_STOP = 23;
    public static final int EVENT_SEEK_COMPLETE = 24;
    public static final int EVENT_UPDATE_POS = 25;
    public static final int EVENT_PLAY_ERROR = 26;
    public static final int EVENT_PLAY_LOADING = 27;

    public static final int DELAY_500 = 500;

    /**
     * Internal message kinds that select between onMessage and onEvent. They are independent of
     * the event codes above.
     */
    private static final int MSG_TEXT_MESSAGE = 1;
    private static final int MSG_CODE_MESSAGE = 2;

    /**
     * Null on either side never matches. Otherwise the devices match if they are equal objects, or
     * if both IP and name match, where TextUtils.equals treats two nulls as equal.
     */
    public static boolean isSameDevice(LelinkServiceInfo o1, LelinkServiceInfo o2) {
        if (o1 == null || o2 == null) {
            return false;
        }

        if (o1.equals(o2)) {
            return true;
        }

        return TextUtils.equals(o1.getIp(), o2.getIp()) && TextUtils.equals(o1.getName(), o2.getName());
    }
}
