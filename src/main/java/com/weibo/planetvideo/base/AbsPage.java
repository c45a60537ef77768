/*
 * Base class for a page object that a BaseFragment creates and drives through onCreateView,
 * onResume, onPause, onStop and onDestroyView. onCreateView inflates the layout and may attach an
 * enter animation. Work passed to doInitHeavyRendering waits until that animation ends or runs
 * after a short delay. Between resume and pause the page holds an event-bus registration, sets the
 * navigation bar color, starts its LifecycleListeners and makes its session log the activity's
 * current one; pause undoes these unless the page runs in the background or a cast device is
 * connected. The page also builds its own statistics data from its argument bundle, and subclasses
 * tune behaviour by overriding the protected boolean and padding hooks.
 */
package com.weibo.planetvideo.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.base.LifecycleListener;
import com.weibo.planetvideo.framework.base.SessionInfo;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.statistics.SessionLog;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.statistics.StatisticsInfo;
import com.weibo.planetvideo.framework.statistics.StatisticsInfoFactory;
import com.weibo.planetvideo.framework.utils.DensityUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.detail2.VideoDetailFragment2;
import com.weibo.planetvideo.video.detail2.VideoDetailPage;
import com.weibo.planetvideo.video.detail2.VideoIntroPage;
import com.sina.weibo.utils.AppLog;
import com.sina.weibo.screencast.ScreenCastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 所有 Page 的直接或间接父类，主要负责一些通用的事物
 */

public abstract class AbsPage implements BackPressHandler, StatisticsContext {
    private static final String TAG = "AbsPage";
    private SessionInfo mSessionInfo;
    /**
     * Cast from the fragment's activity at construction, so the fragment must already be attached
     * to a StatisticsActivity when the page is built, or the cast throws ClassCastException.
     */
    private final StatisticsActivity activity;
    private BaseFragment fragment;
    /**
     * Starts as the fragment's argument bundle; onPageRefreshed either merges into it or replaces
     * it.
     */
    protected Bundle arguments;
    /**
     * Null until onCreateView inflates the layout, so findViewById, getContext and onExit are only
     * usable after that.
     */
    private ViewGroup root;
    /**
     * Captured in onCreateView before the page changes anything, so onPause can restore it; also
     * the default for getCustomNavigationBarColor.
     */
    private int mOriginNavigationBarColor;
    /**
     * Pairs bus registration with unregistration, so onResume registers at most once and onPause
     * and onDestroyView unregister at most once.
     */
    private boolean registered;
    /**
     * A set, so adding the same listener twice still gives it one callback per event; the order of
     * callbacks is not defined.
     */
    private HashSet<LifecycleListener> lifeCycles = new HashSet<>();
    /**
     * Filled lazily from the argument bundle by getLastStatisticsInfo and then reused.
     */
    protected StackStatisticsInfo mLastStatisticsInfo;
    /**
     * Becomes true when the enter animation ends; until then doInitHeavyRendering queues work in
     * renderWorks instead of running it.
     */
    private boolean finishAnimation;
    private List<Runnable> renderWorks = new ArrayList<>();
    /**
     * Set by onExit; afterwards doInitHeavyRendering drops any work handed to it.
     */
    private boolean isExiting;

    public AbsPage(BaseFragment fragment) {
        this.activity = (StatisticsActivity) fragment.getActivity();
        this.fragment = fragment;
        arguments = fragment.getArguments();
    }

    protected <T extends View> T findViewById(int id) {
        return root.findViewById(id);
    }

    /**
     * Layout resource that onCreateView inflates as root.
     */
    protected abstract int getContentView();

    public void onCreateView(Context context) {
        log("onCreate()");
        mOriginNavigationBarColor = activity.getWindow().getNavigationBarColor();
        if(isUICodePage()) {
            SessionLog sessionLog = getSessionLog();
            String uiCode = sessionLog.getUiCode();
            AppCore.getInstance().setChannel(uiCode);
        }
        // Inflated without a parent; the fragment returns this view from its own onCreateView.
        root = (ViewGroup) LayoutInflater.from(context).inflate(getContentView(), null, false);
        // The enter animation is used only in follow mode and when enableAnimation allows it; its
        // end is the signal that lets queued heavy rendering run.
        if (ABModeHolder.isFollowMode() && enableAnimation()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fragment_enter_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finishAnimation = true;
                    for (Runnable render : renderWorks) {
                        render.run();
                    }
                    // Cleared so a later end callback cannot run the same work twice.
                    renderWorks.clear();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setInterpolator(new DecelerateInterpolator());
            // setAnimation, not startAnimation, so the animation starts when the view is next
            // drawn, i.e. once it is shown.
            root.setAnimation(animation);
        }
        if (!(this instanceof VideoDetailFragment2)) {
            // 拦截点击，避免穿透到下层页面
            root.setOnClickListener(v -> {

            });
        }
        // Top padding grows by status bar height plus getCustomTopPadding; e.g. padding 0, status
        // bar 72px and 10dp at density 3 (30px) give 102px.
        if (!forbidImmersiveStatusBar()) {
            if (autoLayoutStatusBar()) {
                root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + DisplayUtils.getStatusBarHeight(root.getContext()) + getCustomTopPadding(),
                        root.getPaddingRight(), root.getPaddingBottom());
            }
        }
    }

    /**
     * Follow mode runs the work now if the enter animation has finished, else queues it for the
     * animation end. Other modes post it 200ms later on root, and do nothing if root is null.
     */
    protected void doInitHeavyRendering(Runnable runnable) {
        if (isExiting) return;
        if (ABModeHolder.isFollowMode()) {
            if (finishAnimation) {
                runnable.run();
            } else {
                renderWorks.add(runnable);
            }
        } else if (getRoot() != null){
            getRoot().postDelayed(runnable, 200);
        }
    }

    protected boolean forbidImmersiveStatusBar() {
        return false;
    }

    /**
     * 自定义沉浸式状态栏下方的额外间距，默认10dp
     * @return int 像素值
     */
    protected int getCustomTopPadding() {
        // 10dp in pixels at the current density, e.g. 30px at density 3; relies on root existing,
        // which holds when onCreateView calls it.
        return DensityUtils.dp2px(getContext(), 10);
    }

    public ViewGroup getRoot() {
        return root;
    }

    /**
     * The order matters: bus registration, bar colors and the full-screen flag come first, then
     * listeners get onStart, then the session log and status bar are updated.
     */
    public void onResume() {
        log("onResume()");
        if (!registered) {
            MainThreadBus.getInstance().register(this);
            registered = true;
        }
        setNavigationBarColor(getCustomNavigationBarColor());
        // ImmediatePage subclasses leave the activity's full-screen flag untouched; other pages
        // set it from enableFullScreen.
        if (!(this instanceof ImmediatePage)) {
            if (getActivity() instanceof BaseLayoutActivity) {
                ((BaseLayoutActivity) getActivity()).setFullScreenFlag(enableFullScreen());
            }
        }
        for (LifecycleListener lifeCycle : lifeCycles) {
            lifeCycle.onStart();
        }
        setCurrentSessionLog();
        if (shouldUpdateStatusBar()) {
            updateStatusBar();
        }
    }

    /**
     * No status bar update in follow mode, nor when the hosting fragment is a TabPage or
     * NestedPage.
     */
    private boolean shouldUpdateStatusBar() {
        if (ABModeHolder.isFollowMode()) return false;
        BaseFragment baseFragment = getFragment();
        return !(baseFragment instanceof TabPage) && !(baseFragment instanceof NestedPage);
    }

    /**
     * 更新沉浸式/亮/暗 状态栏
     */
    public void updateStatusBar() {
        StatisticsActivity activity = getActivity();
        if (activity instanceof BaseLayoutActivity) {
            // A dark bar resets the activity's status bar style; otherwise the activity makes it
            // transparent.
            if (shouldBeDarkStatusBar()) {
                ((BaseLayoutActivity) activity).resetStatusBarStyle();
            } else {
                ((BaseLayoutActivity) activity).applyTransparentStatusBar();
            }
        }
    }

    /**
     * 设置sessionLog为当前页sessionLog
     */
    private void setCurrentSessionLog() {
        if (activity == null) {
            return;
        }

        if (activity instanceof StatisticsActivity) {
            activity.setCurrentSessionLog(getSessionLog());
        }
    }

    /**
     * 是否强制为暗色状态栏
     * @return boolean 是否暗色状态栏
     */
    protected boolean shouldBeDarkStatusBar() {
        return true;
    }

    private void setNavigationBarColor(int color) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(color);
    }

    /**
     * By default every page except an ImmediatePage publishes its UI code as the app channel in
     * onCreateView.
     */
    protected boolean isUICodePage() {
        return !(this instanceof ImmediatePage);
    }

    protected StatisticsActivity getActivity() {
        return activity;
    }

    /**
     * Only when the page does not run in the background and no cast device is connected does pause
     * restore the bar color, drop the bus registration and stop listeners; otherwise all three
     * stay as they were.
     */
    public void onPause() {
        log("onPause()");
        if(!isBackgroundRunning() && ScreenCastManager.getInstance().getCurrentDevice() == null) {
            setNavigationBarColor(mOriginNavigationBarColor);
            // With needUnregisteredOnPause returning false the page stays registered until
            // onDestroyView.
            if (registered && needUnregisteredOnPause()) {
                registered = false;
                MainThreadBus.getInstance().unregister(this);
            }

            for (LifecycleListener lifeCycle : lifeCycles) {
                lifeCycle.onStop();
            }
        }
    }

    /**
     * 是否允许页面在后台运行
     */
    protected boolean isBackgroundRunning() {
        return false;
    }

    public void onStop() {
        log("onStop()");
    }

    /**
     * Listeners get onStop here whatever onPause did, and the bus registration is dropped if pause
     * left it in place.
     */
    public void onDestroyView() {
        log("onDestroy()");
        for (LifecycleListener lifeCycle : lifeCycles) {
            lifeCycle.onStop();
        }
        if (registered) {
            registered = false;
            MainThreadBus.getInstance().unregister(this);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * 默认 Back 键的操作为返回上一页面，如果某页不需要处理，可直接 overide 并返回false
     */
    @Override
    public boolean onBackPressed() {
        // Default back handling pops this page through the navigator and reports the press as
        // consumed.
        PageNavigator.popPage();
        return true;
    }

    /**
     * Uses root's context, so it works only after onCreateView.
     */
    public Context getContext() {
        return root.getContext();
    }

    protected int getCustomNavigationBarColor() {
        return mOriginNavigationBarColor;
    }

    /**
     * 退场动画
     */
    public void onExit(Animation.AnimationListener listener) {
        isExiting = true;
        if (enableAnimation()) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_out_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            root.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    listener.onAnimationRepeat(animation);
                }
            });
        } else {
            PageNavigator.popPages(1);
        }
    }

    /**
     * Merges when both bundles exist, else takes the new one as is, so a null refresh clears the
     * arguments. Example: {a:1} refreshed with {a:2,b:3} becomes {a:2,b:3}.
     */
    public void onPageRefreshed(Bundle arguments) {
        if (this.arguments != null && arguments != null) {
            this.arguments.putAll(arguments);
        } else {
            this.arguments = arguments;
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
        // The first call reads the saved statistics from arguments; later calls reuse that result.
        if (mLastStatisticsInfo == null) {
            mLastStatisticsInfo = StatisticsInfoFactory.fromSavedBundle(arguments);
        }
        if(this instanceof VideoDetailPage || (this instanceof VideoIntroPage && mLastStatisticsInfo.getInfo() != null)) {
            AppLog.log("abstab",mLastStatisticsInfo.getInfo().toString());
        }

        // For this type the info is rebuilt from arguments on every call, so refreshed arguments
        // take effect.
        if(this instanceof VideoDetailFragment2) {
            recreateLastStatisticInfo(arguments);
        }
        return mLastStatisticsInfo;
    }

    /**
     * A null bundle keeps the current value.
     */
    protected void recreateLastStatisticInfo(Bundle args) {
        if(args == null) {
            return;
        }
        mLastStatisticsInfo = StatisticsInfoFactory.fromSavedBundle(args);
    }

    @Override
    public SessionLog getSessionLog() {

        // Starts from the SessionLog stored under "session_logs" in arguments, or a new one, then
        // adds UI code and fid only when non-empty; with the base class's empty defaults neither
        // is added.
        SessionLog sessionLog = getSessionLogFromBundle();
        if (sessionLog == null) {
            sessionLog = new SessionLog();
        }
        if (!TextUtils.isEmpty(getUICode())) {
            sessionLog.putUiCode(getUICode());
        }
        if (!TextUtils.isEmpty(getFid())) {
            sessionLog.putFid(getFid());
        }
        return sessionLog;
    }

    SessionLog getSessionLogFromBundle() {
        if (arguments != null) {
            return (SessionLog) arguments.getSerializable("session_logs");
        }
        return null;
    }

    /**
     * Returns a new bundle holding the full statistics stack under "key_statisticsInfo", or an
     * empty bundle when there is none.
     */
    public Bundle getStatisticsInfoArgs() {
        StackStatisticsInfo info = getFullStatisticsInfo();
        Bundle analysisArgs = new Bundle();
        if (info != null) {
            analysisArgs.putSerializable("key_statisticsInfo", info);
            AppLog.log("lastStackStatisticsInfo",info.getInfo().toString());
        }
        return analysisArgs;
    }

    public String getFid() {
        return "";
    }

    public String getUICode() {
        return "";
    }

    public StatisticsContext getWeiboContext() {
        return this;
    }

    @Override
    public <T> T getAppService(final Class<T> serviceClass) {
        return getAppCore().getService(serviceClass);
    }

    @Override
    public Context getSourceContext() {
        // Falls back to the activity once the fragment no longer has a context.
        Context context = fragment.getContext();
        return context == null ? activity : context;
    }

    @Override
    public AppCore getAppCore() {
        return AppCore.getInstance();
    }

    public void addListener(LifecycleListener listener) {
        lifeCycles.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        lifeCycles.remove(listener);
    }

    /**
     * 检查片段状态
     *
     * @return fragment 已添加到 Activity 时返回true，否则返回false。
     */
    public boolean checkState() {
        return getFragment().isAdded();
    }

    private void log(String msg) {
        LogUtils.log(TAG, getClass().getSimpleName() + ":" + msg);
    }

    /**
     * 自动适配状态栏
     *
     * @return 返回true，则自动状态栏适配，需要用户自定义的，请返回false
     */
    protected boolean autoLayoutStatusBar() {
        return true;
    }

    /**
     * 是否开启切换动画
     *
     * @return 返回true，则开启切换动画
     */
    protected boolean enableAnimation() {
        return true;
    }

    // 是否需要全屏沉浸式
    protected boolean enableFullScreen() {
        return false;
    }

    /**
     * Only consulted by onPause; the registration is still dropped in onDestroyView.
     */
    protected boolean needUnregisteredOnPause() {
        return true;
    }
}
