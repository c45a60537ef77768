/*
 * Static entry point of the SDK. install checks its arguments, stores the AuthInfo and listener,
 * configures the SSO SDK and asks it for an aid. Only when that request delivers a non-null result
 * does init run. Its first pass starts logging, schedules the remote config load, applies stored
 * patches and starts foreground timing. aid, sInit and mStartTime are static and written from
 * those callbacks. getAuthInfo throws until the first init pass has finished.
 */
package com.sina.weibo.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchExecutor;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.auth.AuthInfo;
import com.sina.weibo.core.auth.UserListener;
import com.sina.weibo.core.log.WLogHelper;
import com.sina.weibo.core.log.WLogManager;
import com.sina.weibo.core.patch.PatchManipulateImp;
import com.sina.weibo.core.patch.RobustCallBackImp;
import com.sina.weibo.core.task.ConcurrentManager;
import com.sina.weibo.core.utils.AppUtil;
import com.sina.weibo.core.utils.FileUtils;
import com.sina.weibo.core.utils.LogUtil;
import com.weibo.ssosdk.WeiboSsoSdk;

import java.util.List;

/**
 * 微博sdk的设置类
 */

public final class WbSdk {
    public static ChangeQuickRedirect changeQuickRedirect;


    /**
     * Empty until the SSO callback stores the aid, and replaced by each later non-null result.
     */
    private static String aid = "";

    /**
     * Set only at the end of init's first successful pass. It stops repeated setup on later aid
     * callbacks and gates getAuthInfo.
     */
    private static boolean sInit;

    /**
     * Stored by install before the aid arrives, but getAuthInfo will not return it until sInit is
     * true.
     */
    private static AuthInfo mAuthInfo;

    /**
     * Millisecond timestamp of the latest start of a foreground period. It is subtracted from the
     * current time when the app leaves the foreground.
     */
    private static long mStartTime;

    private static UserListener sUserListener;

    private static final String PREFERENCES_NAME = "wb_sdk_install";

    /**
     * A missing key reads as true, which marks the install event as still unrecorded.
     */
    private static final String KEY_IS_FIRST_LAUNCH = "is_first_launch";


    /**
     * 安装使用WbSdk
     *
     * @param context application context
     */
    public static void install(final Context context, final AuthInfo authInfo, final UserListener listener) {
        if (PatchProxy.isSupport(new Object[]{context, authInfo, listener}, null, changeQuickRedirect, true, 117, new Class[]{Context.class, AuthInfo.class, UserListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, authInfo, listener}, null, changeQuickRedirect, true, 117, new Class[]{Context.class, AuthInfo.class, UserListener.class}, Void.TYPE);
            return;
        }
        // Null arguments fail fast with RuntimeException, before any static state is touched.
        if (authInfo == null) {
            throw new RuntimeException("authInfo must not be null.");
        }
        if (listener == null) {
            throw new RuntimeException("listener must not be null.");
        }
        WbSdk.mAuthInfo = authInfo;
        WbSdk.sUserListener = listener;
        // The SSO SDK is configured here, before the aid request below.
        initSsoSdkConfig(context, authInfo.getAppKey());
        try {
            // The aid comes back through this handler, possibly later, and install does not wait
            // for it. If the handler never receives a non-null result, init never runs and
            // getAuthInfo keeps throwing.
            WeiboSsoSdk.a().a(new com.weibo.ssosdk.b_2() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void handler(WeiboSsoSdk.a_2 result) {
                    if (PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 208, new Class[]{WeiboSsoSdk.a_2.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 208, new Class[]{WeiboSsoSdk.a_2.class}, Void.TYPE);
                        return;
                    }
                    try {
                        if (result != null) {
                            // Each non-null result overwrites aid and calls init again. Later
                            // calls skip the once-only setup but still run the first-launch check.
                            aid = result.a();
                            init(context, authInfo);
                            WLogHelper.recordAid(context, "GetAidSuccess", "aid:" + aid);
                        }
                    } catch (Exception e) {
                        // Errors inside the handler are tagged error1 and errors starting the
                        // request are tagged error2. Both are only logged, never rethrown.
                        WLogHelper.recordAid(context, "GetAidFail", "error1:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            WLogHelper.recordAid(context, "GetAidFail", "error2:" + e.getMessage());
        }
    }

    private static void init(final Context context, AuthInfo authInfo) {
        if (PatchProxy.isSupport(new Object[]{context, authInfo}, null, changeQuickRedirect, true, 118, new Class[]{Context.class, AuthInfo.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, authInfo}, null, changeQuickRedirect, true, 118, new Class[]{Context.class, AuthInfo.class}, Void.TYPE);
            return;
        }
        // initWLog runs before the first recordAppStart below. initConfig only schedules the
        // fetch, so runRobust reads whatever config is stored at that moment.
        if (!sInit) {
            initWLog(context, authInfo.getAppKey(), authInfo.getPubKey());
            initConfig(context, authInfo.getAppKey());
            runRobust(context);
            // Starts the timer for the first foreground period; monitorState restarts it each time
            // the app returns to the foreground.
            mStartTime = System.currentTimeMillis();
            WLogHelper.recordAppStart(context);
            monitorState(context);
            // Set last, so an exception in any step above leaves sInit false, and the next aid
            // callback retries the whole setup.
            sInit = true;
        }
        // Checked on every init call, outside the once-only block. Once onAfterInstall stores
        // false, the install event is not recorded again until app data is cleared.
        if (isAppFirstLaunch(context)) {
            WLogHelper.recordAppInstall(context);
            onAfterInstall(context);
        }
    }

    public static String getAid() {
        return aid;
    }

    private static Boolean isAppFirstLaunch(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 119, new Class[]{Context.class}, Boolean.class)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 119, new Class[]{Context.class}, Boolean.class);
        }
        // Returns the stored flag, or true when nothing has been stored yet.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_FIRST_LAUNCH, true);
    }

    private static void onAfterInstall(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 120, new Class[]{Context.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 120, new Class[]{Context.class}, Void.TYPE);
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_FIRST_LAUNCH, false);
        // apply updates the in-memory preference at once and writes it to disk in the background.
        editor.apply();
    }

    private static void monitorState(final Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 121, new Class[]{Context.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 121, new Class[]{Context.class}, Void.TYPE);
            return;
        }
        // The monitor is set up with the application context before the observer is added.
        GroundStateMonitor.getInstance().init(context.getApplicationContext());
        GroundStateObserver observer = new GroundStateObserver() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onStateChanged(Boolean isGround) {
                if (PatchProxy.isSupport(new Object[]{isGround}, this, changeQuickRedirect, false, 37, new Class[]{Boolean.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{isGround}, this, changeQuickRedirect, false, 37, new Class[]{Boolean.class}, Void.TYPE);
                    return;
                }
                // Unboxing a null Boolean here would throw. Example: a start time of 10000 ms and
                // a switch away at 70000 ms records a duration of 60000 ms.
                if (isGround) {
                    mStartTime = System.currentTimeMillis();
                    WLogHelper.recordAppStart(context);
                } else {
                    long duration = System.currentTimeMillis() - mStartTime;
                    WLogHelper.recordAppEnd(context, duration);
                }
            }
        };
        GroundStateMonitor.getInstance().addObserver(observer);
    }

    /**
     * 传递必须参数给WeiboSSoSdk
     */
    private static void initSsoSdkConfig(final Context context, final String appKey) {
        if (PatchProxy.isSupport(new Object[]{context, appKey}, null, changeQuickRedirect, true, 122, new Class[]{Context.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, appKey}, null, changeQuickRedirect, true, 122, new Class[]{Context.class, String.class}, Void.TYPE);
            return;
        }
        com.weibo.ssosdk.c config = new com.weibo.ssosdk.c();
        config.a(context.getApplicationContext());
        config.c(appKey);
        config.b("1478195010");
        config.a("1000_0001");
        WeiboSsoSdk.a(config);
    }

    /**
     * 检查是否已经初始化
     */
    private static void isInit() {
        if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 123, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 123, new Class[0], Void.TYPE);
            return;
        }
        // Thrown until init has finished its first pass, which needs a successful aid callback
        // after install.
        if (!sInit) {
            throw new RuntimeException("please init sdk before use it. Wb.install()");
        }
    }

    /**
     * 初始化WLog
     */
    private static void initWLog(Context context, String appKey, String pubKey) {
        if (PatchProxy.isSupport(new Object[]{context, appKey, pubKey}, null, changeQuickRedirect, true, 124, new Class[]{Context.class, String.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, appKey, pubKey}, null, changeQuickRedirect, true, 124, new Class[]{Context.class, String.class, String.class}, Void.TYPE);
            return;
        }
        WLogManager.getInstance().initWLog(context, appKey, pubKey);
    }

    /**
     * 初始化Config
     */
    private static void initConfig(Context context, String appKey) {
        if (PatchProxy.isSupport(new Object[]{context, appKey}, null, changeQuickRedirect, true, 125, new Class[]{Context.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, appKey}, null, changeQuickRedirect, true, 125, new Class[]{Context.class, String.class}, Void.TYPE);
            return;
        }
        // Runs on ConcurrentManager's executor; init goes on without waiting for the response.
        ConfigLoadTask loadTask = new ConfigLoadTask(context, appKey);
        ConcurrentManager.getInstance().execute(loadTask);
    }

    /**
     * application启动的时候运行上一次robust下载的数据
     */
    private static void runRobust(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 126, new Class[]{Context.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 126, new Class[]{Context.class}, Void.TYPE);
            return;
        }
        // An empty or missing patch_config means no patches were stored, and the method returns
        // early.
        SharedPreferences sp = context.getSharedPreferences("weibo_sdk_patch", Context.MODE_PRIVATE);
        String config = sp.getString("patch_config", "");
        LogUtil.d("robust", "runRobust(),config:" + config);
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            // A parse failure is caught at the end and only printed, so a broken stored config
            // skips patching without stopping init.
            PatchConfig configData = new PatchConfig(config);
            LogUtil.d("robust", "runRobust(),configData:" + configData);
            PatchList patchResources = configData.getPatchInfo();
            LogUtil.d("robust", "runRobust(),patchResources:" + patchResources);
            if (patchResources == null) {
                return;
            }
            List<PatchModel> patches = patchResources.getPatches();
            LogUtil.d("robust", "runRobust(),patches's size:" + patches.size());
            if (patches.isEmpty()) {
                return;
            }
            for (int i = 0; i < patches.size(); i++) {
                PatchModel patch = patches.get(i);
                String moduleName = patch.getModuleName();
                LogUtil.d("robust", "runRobust(),moduleVersion :" + moduleName);
                // A patch runs only when its moduleVersion equals the code version FileUtils
                // reports for that module. For example, a patch for version 5 runs when the module
                // reports 5 and is skipped when it reports 6.
                int moduleCodeVersion = FileUtils.getModuleCodeVersion(context, moduleName);
                LogUtil.d("robust", "runRobust(),moduleCodeVersion :" + moduleCodeVersion);
                int needApplyPatchVersion = patch.getModuleVersion();
                LogUtil.d("robust", "runRobust(),moduleVersion :" + needApplyPatchVersion);
                if (needApplyPatchVersion == moduleCodeVersion) {
                    LogUtil.d("robust", "runRobust(),execute local config patch and  moduleName is :" + moduleName + ",moduleVersion is :" + needApplyPatchVersion);
                    // Each matching patch gets its own PatchExecutor, built from the PatchModel
                    // and a RobustCallBackImp. start() runs the Robust executor thread, so this
                    // loop does not wait for patches to load.
                    PatchExecutor patchExecutor = new PatchExecutor(context, new PatchManipulateImp(patch), new RobustCallBackImp(context));
                    patchExecutor.start();
                }
            }
        } catch (ConfigParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取AuthInfo
     * 注意需要先install API，否则抛出异常
     *
     * @return {@link AuthInfo}
     */
    public static AuthInfo getAuthInfo() {
        if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 127, new Class[0], AuthInfo.class)) {
            return (AuthInfo) PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 127, new Class[0], AuthInfo.class);
        }
        // Throws RuntimeException if the first init pass has not finished.
        isInit();
        return mAuthInfo;
    }

    /**
     * 判断是否安装微博Wb
     *
     * @param applicationContext application context
     */
    public static boolean isWbInstalled(Context applicationContext) {
        if (PatchProxy.isSupport(new Object[]{applicationContext}, null, changeQuickRedirect, true, 128, new Class[]{Context.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{applicationContext}, null, changeQuickRedirect, true, 128, new Class[]{Context.class}, Boolean.TYPE)).booleanValue();
        }
        Intent intent = new Intent("com.sina.weibo.action.sdkidentity");
        intent.addCategory("android.intent.category.DEFAULT");
        // True when at least one installed service answers this action with the default category.
        // The package name is not checked, and a null context gives false.
        if (applicationContext != null) {
            List<ResolveInfo> list = applicationContext.getPackageManager().queryIntentServices(intent, 0);
            return list != null && !list.isEmpty();
        }
        return false;
    }


    /**
     * Check whether the client supports multiple image sharing.
     *
     * @param context application context
     */
    public static boolean isSupportMultipleImage(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 129, new Class[]{Context.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 129, new Class[]{Context.class}, Boolean.TYPE)).booleanValue();
        }
        // AppUtil's multi-image check runs only when the service lookup succeeds, and both must
        // pass.
        return isWbInstalled(context) && AppUtil.isSupportMultiImage(context);
    }

    /**
     * 获取微博登录接口返回
     *
     * @return {@link UserListener}
     */
    public static UserListener getUserListener() {
        // Not gated by isInit. It returns the listener stored by install even before init runs, or
        // null if install was never called.
        return sUserListener;
    }

}
