/*
 * Activity base that serves app services and a statistics context to its screens. onCreate first
 * applies an API 26 orientation workaround for translucent windows. It then styles the status bar,
 * keeps the AppCore singleton and reports app start; resume and pause are reported as well.
 * Statistics info is parsed from the launching intent, cached, and replaced on onNewIntent.
 * getSessionLog builds a fresh log from the overridable getUiCode and getFid, the intent's URI
 * query parameters and extras, and any serialized session_logs passed in.
 */
package com.weibo.planetvideo.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.fragment.support.SupportActivity;
import com.weibo.planetvideo.framework.statistics.SessionLog;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.statistics.StatisticsInfo;
import com.weibo.planetvideo.framework.statistics.StatisticsInfoFactory;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.StatusBarHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;

public abstract class StatisticsActivity extends SupportActivity implements ExtendedStatisticsContext {
    /**
     * Only set and read through setCurrentSessionLog and getCurrentSessionLog; getSessionLog
     * builds its own log instead.
     */
    SessionLog sessionLog;//当前会话日志
    private AppCore appCore;

    private boolean resumed;//是否处于前台

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getLastStatisticsInfo in step with the intent that re-delivered this activity.
        updateStatisticsInfo(intent);//更新数据
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Android 8.0 透明Activity时重置屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
            // On API 26 the platform throws when a translucent or floating activity asks for a
            // fixed orientation, so the manifest orientation is cleared before super.onCreate
            // checks it.
            boolean result = unlockScreenOrientation();
            LogUtils.log("ScreenOrientation", "onCreate fixOrientation when Oreo, result = " + result);
        }

        super.onCreate(savedInstanceState);
        //应用状态栏样式
        StatusBarHelper.getInstance().applyStatusBarStyle(this, getWindow());
        appCore = AppCore.getInstance();//应用Core类

        // 第一次统计
        UmengUtils.onAppStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        //resume统计
        UmengUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        //statistics用户行为
        UmengUtils.onPause(this);

    }

    // isResumed() is the platform's final Activity.isResumed(), true between onResume and onPause.

    @Override
    public <T> T getAppService(Class<T> serviceType) {
        // Rejects only ApolloService itself or a supertype such as Object.
        if (serviceType.isAssignableFrom(ApolloService.class)) {
            throw new RuntimeException("无法获取该服务，需要设置 implement ApolloService Class");
        }
        return (T) ServiceContainer.getInstance().getService(serviceType);
    }

    @Override
    public AppCore getAppCore() {
        return appCore;
    }

    @Override
    public Context getSourceContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Filled lazily from the launching intent by getLastStatisticsInfo and replaced on
     * onNewIntent.
     */
    protected StackStatisticsInfo statisticsInfo;

    /**
     * Empty by default for subclasses to override; buildSessionLog puts this value first and the
     * URI fid after it, and the same holds for getUiCode.
     */
    public String getFid() {
        return "";
    }

    public String getUiCode() {
        return "";
    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {

        // The request is dropped rather than passed on, because the platform would throw for a
        // translucent activity on this version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
            LogUtils.log("ScreenOrientation", "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reads the internal Window styleable by reflection, resolves it against this activity's theme
     * and calls the hidden static ActivityInfo.isTranslucentOrFloating. Any failure yields false,
     * and the orientation workaround is then skipped.
     */
    protected boolean isTranslucentActivity() {
        boolean windowIsTranslucent = false;
        TypedArray typedArray = null;
        try {
            Class java = Class.forName("com.android.internal.R$styleable");
            Field field = java.getField("Window");
            int[] attrsArray = (int[]) field.get(null);
            typedArray = obtainStyledAttributes(attrsArray);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            // The method is static, hence the null receiver.
            windowIsTranslucent = (boolean) m.invoke(null, typedArray);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the styled attributes are released whether or not reflection
            // succeeded.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        return windowIsTranslucent;
    }

    /**
     * Sets the orientation in the activity's private ActivityInfo to UNSPECIFIED; returns false if
     * the field cannot be reached.
     */
    private boolean unlockScreenOrientation() {
        try {
            // 重置ActivityInfo中的屏幕方向
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            android.content.pm.ActivityInfo o = (android.content.pm.ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public StatisticsInfo getStatisticsInfo() {
        return StatisticsInfoFactory.fromProvider(this);
    }

    @Override
    public StackStatisticsInfo getFullStatisticsInfo() {
       return StatisticsInfoFactory.stackFromProvider(this);
    }

    @Override
    public StackStatisticsInfo getLastStatisticsInfo() {
        // A null result is not cached, so the intent is parsed again on the next call.
        if (statisticsInfo == null) {
            statisticsInfo = StatisticsInfoFactory.fromIntent(getIntent());
        }

        return statisticsInfo;
    }

    protected void updateStatisticsInfo(Intent intent) {
        // A null intent keeps the previous info.
        if (intent != null) {
            statisticsInfo = StatisticsInfoFactory.fromIntent(intent);
        }
    }

    /**
     * Empty hook; BaseLayoutActivity overrides it to store and apply the flags.
     */
    public void setSystemUiFlags(int flags) {

    }

    /**
     * 用户行为打点
     */
    @Override
    public SessionLog getSessionLog() {
        // A new log is built on every call, so changes to a returned log are not kept.
        SessionLog sessionLog = buildSessionLog();

        if (sessionLog == null) {
           sessionLog = new SessionLog();
           if(!TextUtils.isEmpty(getUiCode())) sessionLog.putUiCode(getUiCode());
           if(!TextUtils.isEmpty(getFid())) sessionLog.putFid(getFid());
        }

        return sessionLog;
    }

    public Bundle getStatisticsBundle() {
        StackStatisticsInfo info = getFullStatisticsInfo();
        Bundle bundle = new Bundle();
        // The info may be null, in which case the bundle holds null under this key.
        bundle.putSerializable("key_statisticsInfo", info);

        return bundle;
    }


    /**
     * 构建log
     */
    private SessionLog buildSessionLog() {
        SessionLog sessionLog = new SessionLog();
        // The activity's own value is put first and the URI query value second, for both the ui
        // code and the fid.
        sessionLog.putUiCode(getUiCode());
        sessionLog.putUiCode(getIntentParam(getIntent(), "uicode"));
        sessionLog.putFid(getFid());
        sessionLog.putFid(getIntentParam(getIntent(), "fid"));

        // The URI query parameter takes precedence; the string extra is used only when the
        // parameter is null or empty.
        String source_sight = getIntentParam(getIntent(), "source_sight");
        if (TextUtils.isEmpty(source_sight)) {
            source_sight = getIntentExtra(getIntent(), "source_sight");
        }
        sessionLog.putSource(source_sight);

        String session_logs = getIntentParam(getIntent(), "session_logs");
        if (TextUtils.isEmpty(session_logs)) {
            session_logs = getIntentExtra(getIntent(), "session_logs");
        }
        // Serialized logs are parsed as JSON and merged into this log; a parse error is logged and
        // the log is returned without them.
        if (!TextUtils.isEmpty(session_logs)) {
            // 把我的日志和页面范围日志merge, 放在页面范围log后面
            try {
                SessionLog tempLog = SessionLog.create(session_logs);
                sessionLog.merge(tempLog);
            } catch (JSONException e) {
                LogUtils.log(e);
            }

        }
        return sessionLog;
    }

    public SessionLog getCurrentSessionLog() {
        return sessionLog;
    }

    public void setCurrentSessionLog(SessionLog sessionLog) {
        this.sessionLog = sessionLog;
    }


    /**
     * Returns null when the intent, its data URI or the key is missing, or when the query has no
     * such parameter.
     */
    private String getIntentParam(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    private String getIntentExtra(Intent intent, String key) {
        if (intent == null) {
            return null;
        }

        return intent.getStringExtra(key);
    }

    public StatisticsActivity getBaseActivity() {
        return this;
    }

}
