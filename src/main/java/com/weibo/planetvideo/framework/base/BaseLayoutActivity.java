/*
 * Activity base that places subclass content inside a fixed layout of content, video and top
 * frames, and manages status bar styling. onCreate inflates the base layout, applies the toolbar
 * mode and may hide the two fragment frames. The default mode, OVERLY, gives a transparent status
 * bar with dark icons over a white root. setContentView is redirected into the content frame.
 * Every system UI change passes through setSystemUiFlags, which remembers the flags and re-applies
 * them when the window regains focus. setFullScreen saves window flags or UI visibility on entry
 * and restores them on exit.
 */
package com.weibo.planetvideo.framework.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DisplayUtils;

/**
 * 沉浸式基类，提供沉浸式状态栏
 *
 */
public abstract class BaseLayoutActivity extends StatisticsActivity {

    /**
     * True until applyTransparentStatusBar runs; resetStatusBarStyle sets it back so that the
     * style can be applied again.
     */
    private boolean fullScreen = true;//是否尚未应用透明状态栏


    public enum TOOLBAR_MODE {
        FULL_SCREEN,//全屏模式
        OVERLY,//沉浸模式
    }


    private FrameLayout contentLayout;//扩展
    private View rootLayout;//根视图
    private FrameLayout videoFragmentLayout;//video布局
    private FrameLayout topFragmentLayout;
    /**
     * Last value given to setSystemUiFlags, applied again each time the window gains focus.
     */
    private int systemUiFlags;//系统ui标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the super version because this class's setContentView adds into contentLayout,
        // which is still null at this point.
        super.setContentView(R.layout.activity_base_layout);
        rootLayout = findViewById(R.id.base_root_layout);//根视图
        contentLayout = (FrameLayout) findViewById(R.id.base_root_content_layout);//扩展布局
        videoFragmentLayout = (FrameLayout) findViewById(R.id.video_fragment_layout);
        topFragmentLayout = (FrameLayout) findViewById(R.id.top_fragment_layout);

        // Runs after the views are found, because OVERLY mode sets the background color of
        // rootLayout.
        applyToolbarMode();
        hideFragmentsIfNeeded();
    }

    /**
     * 隐藏视图 视频控件, 顶部控件
     */
    private void hideFragmentsIfNeeded() {
        if (shouldHideFragmentLayouts()) {
            videoFragmentLayout.setVisibility(View.GONE);
            topFragmentLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            setSystemUiFlags(systemUiFlags);
    }

    @Override
    public void setSystemUiFlags(int flags) {
        systemUiFlags = flags;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Device models compared with Build.MODEL. These models get layout-fullscreen with a black
     * status bar instead of the transparent style, and that still counts as applied.
     */
    private final String[] fullScreenBlacklist = {"vivo X7"};

    /**
     * 设置透明状态栏及浅色状态栏图标
     */
    public void applyTransparentStatusBar() {
        if (fullScreen) {
            fullScreen = false;
            if (AppHelper.contains(fullScreenBlacklist, android.os.Build.MODEL)) {
                setSystemUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.BLACK);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                // Replaces the whole visibility with LAYOUT_FULLSCREEN, then reads it back and
                // adds LIGHT_STATUS_BAR for dark icons, ending with LAYOUT_FULLSCREEN |
                // LIGHT_STATUS_BAR.
                setSystemUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                int systemUiVisibility = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                // 设置状态栏为透明色
                setSystemUiFlags(systemUiVisibility);
                // setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
                // set and FLAG_TRANSLUCENT_STATUS is cleared.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);

            }
        }
    }

    /**
     * 恢复状态栏样式
     */
    public void resetStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上设备
            if (!fullScreen) {
                fullScreen = true;
                // Keeps layout-fullscreen but drops LIGHT_STATUS_BAR; the status bar color stays
                // as it was last set.
                setSystemUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * Both start at -1, and nothing is restored while they are -1. Both are saved per activity.
     */
    private int savedWindowFlags = -1;
    private int savedUiVisibility = -1;

    /**
     * 设置窗口模式
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {//全屏模式
            // With a navigation bar, the system UI visibility is saved and the bars are hidden;
            // without one, the window flags are saved and FLAG_FULLSCREEN is added. Exiting
            // restores whichever value the matching branch saved.
            if (DisplayUtils.hasNavigationBar()) { //判断有否底部导航
                hideSystemBars();
            } else {//隐藏状态栏
                savedWindowFlags = getWindow().getAttributes().flags;
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                View decorView = getWindow().getDecorView();
                decorView.invalidate();
            }

        } else {//退出全屏模式
            if (DisplayUtils.hasNavigationBar()) {
                if (savedUiVisibility != -1) {
                    setSystemUiFlags(savedUiVisibility);
                }
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                if (savedWindowFlags != -1) {
                    attrs.flags = savedWindowFlags;
                }
                // Reapplies the attributes even when nothing was saved, then clears
                // LAYOUT_NO_LIMITS regardless of the restored flags.
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

        }
    }

    /**
     * 隐藏系统状态栏
     */
    public void hideSystemBars() {
        // Each call overwrites the snapshot, so setFullScreen(false) restores the visibility from
        // just before the latest call.
        savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

        // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again.
        setSystemUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * 应用工具模式, 全屏或透明
     */
    private void applyToolbarMode() {
        // Both branches call getToolbarMode, so an override should return the same value each
        // time.
        if (getToolbarMode() == TOOLBAR_MODE.FULL_SCREEN) {
            DisplayUtils.setFullScreen(this, true);//只隐藏通知栏
        } else if (getToolbarMode() == TOOLBAR_MODE.OVERLY) {//透明状态栏
            applyTransparentStatusBar();
            // 设置根布局颜色
            rootLayout.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * 获取工具条模式
     */
    protected TOOLBAR_MODE getToolbarMode() {
        return TOOLBAR_MODE.OVERLY;
    }



    ///////////////////////////////////////////////////////////////////////////
    // 内容布局
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setContentView(View view) {
        addContentView(view);
    }

    @Override
    public void setContentView(int id) {
        // Inflating with a null root drops the inflated root's own layout params; addContentView
        // supplies MATCH_PARENT on both axes instead.
        addContentView(LayoutInflater.from(this).inflate(id, null));
    }

    /**
     * 将视图添加的布局中
     */
    private void addContentView(View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Each call adds another child, so a second setContentView stacks on top of the first.
        contentLayout.addView(view, lp);
    }


    /**
     * 设置全屏标识
     */
    public void setFullScreenFlag(boolean fullScreen) {
        // Changes only FLAG_FULLSCREEN and leaves savedWindowFlags untouched, so
        // setFullScreen(false) will not undo it.
        if (fullScreen) {//添加全屏标识
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 是否隐藏视频和顶部Fragment布局
     */
    protected boolean shouldHideFragmentLayouts() {
        // Read once in onCreate, so a later change in the returned value has no effect.
        return false;
    }
}
