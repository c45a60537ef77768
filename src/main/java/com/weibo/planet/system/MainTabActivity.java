/*
 * Main screen with a five-tab bottom bar: each tab fragment is created on its first visit, cached
 * by position and reused, while the publish tab opens the composer or the login route instead of
 * switching. onCreate wires up the bar, the user-change receiver and the event bus, restores the
 * tab index, and opens a video when the launch URI carries a media_id. Event handlers keep the
 * bottom background and the upload icon of the last tab in step. Back presses go to the player, a
 * video fragment or page fragments before the activity sends the user to the home screen.
 */
package com.weibo.planet.system;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.a.a.h;
import com.umeng.analytics.MobclickAgent;
import com.weibo.planet.account.manager.AccountHelper;
import com.weibo.planet.base.BasePageFragment;
import com.weibo.planet.base.BaseTabFragment;
import com.weibo.planet.cardlist.view.DragAnimLayout;
import com.weibo.planet.composer.send.queue.SendQueueManager;
import com.weibo.planet.composer.send.queue.event.QueueChangedEvent;
import com.weibo.planet.composer.ui.PublishFragment;
import com.weibo.planet.discover.ui.DiscoverFragment;
import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.feed.ui.HomeFragment;
import com.weibo.planet.follow.ui.FollowFragment;
import com.weibo.planet.framework.base.ActivityContext;
import com.weibo.planet.framework.base.BaseLayoutActivity;
import com.weibo.planet.framework.base.FragmentManagerHost;
import com.weibo.planet.framework.event.AppEventBus;
import com.weibo.planet.framework.route.Router;
import com.weibo.planet.framework.utils.ScreenUtils;
import com.weibo.planet.framework.utils.ToastUtil;
import com.weibo.planet.framework.widget.AppBottomNavigationBar;
import com.weibo.planet.framework.widget.AppBottomNavigationItemView;
import com.weibo.planet.framework.widget.BottomNavigationTab;
import com.weibo.planet.mine.ui.MineFragment;
import com.weibo.planet.system.event.VideoBottomBgEvent;
import com.weibo.planet.utils.router.TrackingHelper;
import com.weibo.planet.video.fragment.VideoYoutubeFragment;
import com.weibo.planet.video.playback.PlaybackMonitor;
import com.weibo.planet.video.util.VideoPlayManager;
import com.weibo.planetvideo.R;

import java.util.HashMap;
import java.util.List;

public class MainTabActivity extends BaseLayoutActivity implements DragAnimLayout.OnScaleChangeListener {
    /**
     * Both statics are set to this activity in onCreate, and onBackPressed takes its fragment
     * manager through topActivity.
     */
    public static ActivityContext topActivity;

    public static MainTabActivity instance;

    private AppBottomNavigationBar bottomNavigationBar;

    private int currentIndex = 0;

    /**
     * The order must match the tabs added in onCreate, since the same position indexes this array,
     * fragmentCache and the bar.
     */
    private Class[] fragmentClasses = new Class[]{
            HomeFragment.class,
            DiscoverFragment.class,
            PublishFragment.class,
            FollowFragment.class,
            MineFragment.class,
    };

    /**
     * Keyed by tab position, with entries only ever added, so each tab fragment lives as long as
     * the activity.
     */
    private HashMap<Integer, BaseTabFragment> fragmentCache = new HashMap<>();

    private View bottomBackground;

    private BaseTabFragment currentFragment;


    private AccountHelper.UserChangeReceiver userChangeReceiver = new AccountHelper.UserChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // A user change rebuilds the whole activity and empties the send queue.
            if ("com.sina.wbvideo.action.USERCHANGE".equals(action)) {

                recreate();

                SendQueueManager.getInstance().clear();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps the base activity from restoring saved fragment state, so tab
        // fragments start fresh from selectTab. savedInstanceState is still read below for the tab
        // index.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        AppEventBus.getInstance().register(this);
        topActivity = this;
        instance = this;
        userChangeReceiver.register(this);
        bottomBackground = findViewById(R.id.video_bottom_bg);
        bottomNavigationBar = (AppBottomNavigationBar) findViewById(R.id.bottom_navigation_bar);

        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex", 0);
        }

        bottomNavigationBar
                .addItem(new BottomNavigationTab(R.drawable.tabbar_icon_home, "首页"))
                .addItem(new BottomNavigationTab(R.drawable.tabbar_icon_discover, "发现"))
                .addItem(new BottomNavigationTab(R.drawable.tabbar_icon_publish, "发布"))
                .addItem(new BottomNavigationTab(R.drawable.tabbar_icon_attention, "关注"))
                .addItem(new BottomNavigationTab(R.drawable.tabbar_icon_my, "我"))
                .setActiveColor(Color.BLACK)
                .setFirstSelectedPosition(currentIndex)
                .initialise();
        // Shows the restored tab before the listener is attached, so this first selection is not
        // routed through the publish check.
        selectTab(currentIndex);

        bottomNavigationBar.setTabSelectedListener(new AppBottomNavigationBar.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position) {
                // the publish tab opens the composer instead of switching tabs
                if (position == 2) {
                    if (AccountHelper.isLoggedIn()) {
                        TrackingHelper.startPublish();
                    } else {
                        ToastUtil.showToast("请先登录");
                        Router.getInstance().build("login").open(MainTabActivity.topActivity);
                    }
                    // Returning false without calling selectTab leaves currentIndex and the shown
                    // fragment unchanged.
                    return false;
                }

                if (position != currentIndex) {
                    selectTab(position);
                } else if (position == currentIndex && currentFragment != null) {
                    currentFragment.trackResume();
                }
                return true;
            }

            @Override
            public void onTabUnselected(int position) {

            }
        });

        Uri uri = getIntent().getData();
        if (uri != null) {
            String mid = uri.getQueryParameter("media_id");
            // A media_id of 123 opens video 123, while a non-numeric one fails parseLong and is
            // skipped.
            if (!TextUtils.isEmpty(mid)) {
                try {
                    Video_info video_info = new Video_info();
                    video_info.setMedia_id(Long.parseLong(mid));
                    TrackingHelper.openVideo(video_info);
                } catch (NumberFormatException e) {
                    // A non-numeric media_id is ignored.
                }
            }
        }

        PlaybackMonitor.init(this);
    }


    @Override
    protected void onResume() {
        refreshMyTabIcon();
        super.onResume();
    }

    @Override
    public void onScale(float offset) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int toolbarHeight = bottomNavigationBar.getTop();
        // The bar drops by up to 48 dp. At density 3 that is 144 px, so offset 1 keeps it at its
        // top, offset 0.5 moves it down 72 px and offset 0 moves it down 144 px.
        bottomNavigationBar.setY(toolbarHeight + (1.0F - offset) * height);
    }


    private void selectTab(int position) {
        currentIndex = position;
        // A fragment is instantiated from fragmentClasses only the first time its position is
        // chosen, passed to transaction.a with main_content and the tag normal, and cached. Later
        // visits hand the cached instance to transaction.c.
        BaseTabFragment fragment = fragmentCache.get(position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.b(currentFragment);
        }
        if (fragment == null) {
            fragment = (BaseTabFragment) Fragment.instantiate(this, fragmentClasses[position].getName());
            fragmentCache.put(position, fragment);
            transaction.a(R.id.main_content, fragment, "normal");
        } else {
            transaction.c(fragment);
        }
        currentFragment = fragment;

        // When the activity is finishing, transaction.e is not called, yet currentIndex,
        // currentFragment and the cache have already been updated above.
        if (!isFinishing()) {
            transaction.e();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("position", String.valueOf(position));
        // Logs a Umeng event named 001 with the chosen position as a string.
        MobclickAgent.onEvent(PlanetApplication.getContext(), "001", map);
    }

    @Override
    protected TOOLBAR_MODE getToolbarMode() {
        return TOOLBAR_MODE.OVERLY;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A started player swallows back presses entirely.
        if (VideoPlayManager.getInstance().isPlayerStarted())
            return;

        FragmentManager manager = ((FragmentManagerHost) topActivity).getSupportFragmentManager();
        Fragment youtubeFragment = manager.findFragmentByTag("VideoYoutubeFragment");
        if (youtubeFragment instanceof VideoYoutubeFragment) {
            VideoYoutubeFragment videoYoutube = (VideoYoutubeFragment) youtubeFragment;
            if (videoYoutube.handleBackPressed()) {
                return;
            }
        }

        // Walks the fragments from last to first, and any BasePageFragment reporting
        // isDelegateReady ends handling with no further action.
        List<Fragment> fragmengs = manager.getFragments();
        if (fragmengs != null && fragmengs.size() > 0) {
            for (int i = fragmengs.size() - 1; i >= 0; i--) {
                Fragment fragment = fragmengs.get(i);
                if (fragment instanceof BasePageFragment) {
                    BasePageFragment basePageFragment = (BasePageFragment) fragment;
                    if (basePageFragment.isDelegateReady()) {
                        return;
                    }
                }
            }
        }
        // go to the home screen instead of finishing the activity
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception e) {
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the density adjustment on every configuration change.
        ScreenUtils.adjustDensity(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventBus.getInstance().unregister(this);
        // Undoes both registrations made in onCreate.
        userChangeReceiver.unregister(this);
    }

    public BasePageFragment getCurrentFragment() {
        return currentFragment;
    }


    private void refreshMyTabIcon() {
        AppBottomNavigationItemView item = bottomNavigationBar.getItemView(4);
        // Tab 4 is the last tab. Queue state 1 picks the uploading icon, and any other state picks
        // the plain one.
        if (SendQueueManager.getInstance().getState() == 1) {
            item.setImageRes(R.drawable.tabbar_icon_my_uploading);
        } else {
            item.setImageRes(R.drawable.tabbar_icon_my);
        }
    }


    @h
    public void videoBottomBgDisplayEvent(VideoBottomBgEvent event) {
        // Uses GONE, not INVISIBLE, so the background takes no space when hidden.
        bottomBackground.setVisibility(event.visible ? View.VISIBLE : View.GONE);
    }


    @h
    public void handleQueueChanged(QueueChangedEvent event) {
        // Refreshes the same icon as onResume, so the icon follows queue changes while the screen
        // is open.
        refreshMyTabIcon();
    }
}
