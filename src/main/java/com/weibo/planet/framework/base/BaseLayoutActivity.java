/*
 * Activity base that wraps all content in a fixed root layout and controls the status bar,
 * navigation bar and full-screen state around it. onCreate installs the root layout, finds its
 * root and content containers, then applies the toolbar mode. FULL_SCREEN removes the content's
 * top margin and goes full screen, while OVERLY makes the status bar transparent and offsets
 * content by the status bar height. Both setContentView overrides add views into the content
 * container, so they work only after onCreate. System UI flag changes made in this class go
 * through setSystemUiFlags, which keeps the value so it can be reapplied when focus returns.
 */
package com.weibo.planet.framework.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weibo.planet.framework.AppResources;
import com.weibo.planet.framework.utils.ActivityUtils;
import com.weibo.planet.framework.utils.ClickUtils;
import com.weibo.planet.framework.utils.ScreenUtils;

/**
 * 所有用Fragment做content的Activity都继承此类,
 * 尤其当设置沉浸式模式时
 */
public abstract class BaseLayoutActivity extends BaseActivity {

    // 当前设置的SystemUi标记，重新获得焦点时恢复
    private int systemUiFlags;
    // 隐藏系统栏前保存的SystemUi标记，退出全屏时恢复
    private int defaultStatusBarFlags = -1;

    // 设置全屏时保存原始WindowFlags
    private int savedWindowFlags = -1;

    /**
     * Captured at the end of onCreate; restoreNavigationBarColor puts it back after
     * setNavigationBarColor2 has changed it.
     */
    private int defaultNavigationBarColor;

    // 状态栏当前是否为黑色底
    private boolean statusBarLight = true;

    /**
     * 在这些机型下无状态栏浅色效果，只能黑色
     */
    private final String[] blacklistedModels = {
            "vivo X7",
    };

    /**
     * toolbar 模式，默认为覆盖方式
     */
    public enum TOOLBAR_MODE {
        /**
         * 全屏模式，无状态栏，内容布局没有间隙
         */
        FULL_SCREEN,
        /**
         * 覆盖模式，内容布局顶部留出状态栏高度
         */
        OVERLY,
    }

    /**
     * 默认toolbar 覆盖模式
     * {@link TOOLBAR_MODE} 除此之外还有一种 {@link #applyStatusBarPadding}可对其特定
     *
     * @return
     */
    protected TOOLBAR_MODE getToolbarMode() {
        // Read only during onCreate by applyToolbarMode, so a subclass must return its mode from
        // the start.
        return TOOLBAR_MODE.OVERLY;
    }

    /**
     * 根布局
     */
    private View rootLayout;

    /**
     * setContentView 的内容添加到此布局
     */
    private FrameLayout rootContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes to the superclass because the overrides below add into rootContentLayout, which is
        // still null at this point.
        super.setContentView(AppResources.StringIds.activity_base_layout);
        rootLayout = findViewById(AppResources.LayoutIds.base_root_layout);
        rootContentLayout = (FrameLayout) findViewById(AppResources.LayoutIds.base_root_content_layout);
        // Needs both views found above, since FULL_SCREEN and OVERLY each set rootContentLayout's
        // top margin and OVERLY also colors rootLayout.
        applyToolbarMode();
        applyStatusBarPadding(true);
        defaultNavigationBarColor = getWindow().getNavigationBarColor();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the last flags given to setSystemUiFlags whenever focus returns; if none have
        // been given yet, this applies 0.
        if (hasFocus) {
            setSystemUiFlags(systemUiFlags);
        }
    }

    @Override
    public void setSystemUiFlags(int flags) {
        systemUiFlags = flags;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 为 other_fragment_layout 设置状态栏高度的顶部内边距
     */
    public void applyStatusBarPadding(boolean apply) {
        // Does nothing when the current layout lacks other_fragment_layout; passing false resets
        // its top padding to 0.
        if (findViewById(AppResources.LayoutIds.other_fragment_layout) != null) {
            findViewById(AppResources.LayoutIds.other_fragment_layout).setPadding(0, apply ? ScreenUtils.getStatusBarHeight(this) : 0, 0, 0);
        }
    }

    public void setStatusBarBlack() {
        // statusBarLight being true means the bar is already black, so only a call after
        // toggleStatusBarTransparent has cleared it does anything; below Lollipop nothing changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || statusBarLight) {
            return;
        }

        statusBarLight = true;

        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        setSystemUiFlags(flag);

        getWindow().setStatusBarColor(Color.BLACK);
    }

    /**
     * 切换为透明浅色状态栏，黑名单机型改用黑色状态栏
     */
    public void toggleStatusBarTransparent() {
        // Blacklisted models get a black bar without touching statusBarLight, so later
        // setStatusBarBlack calls still return early.
        if (ClickUtils.contains(blacklistedModels, Build.MODEL)) {
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            setSystemUiFlags(flag);

            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !statusBarLight) {
                return;
            }
            statusBarLight = false;
            View decorView = getWindow().getDecorView();
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            setSystemUiFlags(flag);
            // Reads back the decor flags, which now hold LAYOUT_FULLSCREEN from the line above,
            // and adds LIGHT_STATUS_BAR so the transparent bar gets dark icons.
            setSystemUiFlags(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        //全屏显示
        if (fullScreen) {
            if (ScreenUtils.useSystemUiFullScreen()) {
                hideSystemUi();
            } else {
                // The window flags are saved per activity. Exiting full screen restores what
                // this activity saved last.
                savedWindowFlags = getWindow().getAttributes().flags;
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置Activity全屏
                getWindow().getDecorView().invalidate();
            }
        }
        //退出Fullscreen
        else {
            if (ScreenUtils.useSystemUiFullScreen()) {
                // Only restored after hideSystemUi has saved the flags; before that the stored
                // value is -1 and nothing is restored.
                if (defaultStatusBarFlags != -1) {
                    setSystemUiFlags(defaultStatusBarFlags);
                }
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                if (savedWindowFlags != -1) {
                    attrs.flags = savedWindowFlags;
                }
                getWindow().setAttributes(attrs);
                // Cleared on every exit that does not use system UI full screen, whether or not
                // saved flags were restored.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    public void hideSystemUi() {
        // Saved before it is overwritten so setFullScreen(false) can restore it; a second call
        // while the bars are hidden saves the hidden flags instead.
        defaultStatusBarFlags = getWindow().getDecorView().getSystemUiVisibility();
        // Hides both bars, lays content out behind them, keeps them hidden after a transient
        // swipe, and requests dark status bar icons.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        setSystemUiFlags(flag);
    }

    /**
     * 设置Toobar模式
     */
    private void applyToolbarMode() {
        if (getToolbarMode() == TOOLBAR_MODE.FULL_SCREEN) {
            setTopMargin(rootContentLayout, 0);
            ScreenUtils.setFullScreen(this, true);
        } else if (getToolbarMode() == TOOLBAR_MODE.OVERLY) {
            toggleStatusBarTransparent();
            setTopMargin(rootContentLayout, getStatusBarHeight());
            rootLayout.setBackgroundColor(Color.WHITE);
        }
    }

    private void setTopMargin(View view, int margin) {
        FrameLayout.LayoutParams layoutParams;
        // The cast needs the view's parent to be a FrameLayout; any other parent makes it throw
        // ClassCastException.
        layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = margin;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        addToContentLayout(view);
    }

    @Override
    public void setContentView(int resId) {
       // Inflating with a null root drops the layout root's own layout params; addToContentLayout
       // replaces them with MATCH_PARENT.
       addToContentLayout(LayoutInflater.from(this).inflate(resId, null));
    }

    private void addToContentLayout(View view) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        rootContentLayout.addView(view, layoutParams);
    }

    public int getStatusBarHeight() {
        final int defaultStatusBarHeight = ActivityUtils.dp2px(this, 24);
        int result = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        // Falls back to 24 dp when the system dimension is missing or 0; otherwise the system
        // value, for example 63 px, is used.
        return (result != defaultStatusBarHeight && result > 0) ? result : defaultStatusBarHeight;
    }

    public void setNavigationBarColor2(int color) {
        getWindow().setNavigationBarColor(color);
    }

    public void restoreNavigationBarColor() {
        getWindow().setNavigationBarColor(defaultNavigationBarColor);
    }

}
