package com.weibo.planetvideo.utils.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sina.weibo.screencast.ScreenCastManager;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.LoginActivity;
import com.weibo.planetvideo.account.SelectCountryActivity;
import com.weibo.planetvideo.account.VerifySmsCodeActivity;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.PageLoaderFragment;
import com.weibo.planetvideo.base.PageMarker;
import com.weibo.planetvideo.browser.BrowserFragment;
import com.weibo.planetvideo.browser.TransparentWeiboBrowser;
import com.weibo.planetvideo.browser.WeiboBrowser;
import com.weibo.planetvideo.composer.host.ComposerCopyArgsFragment;
import com.weibo.planetvideo.composer.host.ComposerExtraFragment;
import com.weibo.planetvideo.composer.host.ComposerMediaFragment;
import com.weibo.planetvideo.composer.host.ComposerPageFragment;
import com.weibo.planetvideo.composer.host.ComposerSubPageFragment;
import com.weibo.planetvideo.debug.DevelopFragment;
import com.weibo.planetvideo.debug.HostSelectFragment;
import com.weibo.planetvideo.abtest.AbTestFragment;
import com.weibo.planetvideo.discover.fragment.ChannelDetailFragment;
import com.weibo.planetvideo.discover.fragment.ChannelFeedFragment;
import com.weibo.planetvideo.discover.fragment.ChannelListFragment;
import com.weibo.planetvideo.discover.fragment.ClusterListFragment;
import com.weibo.planetvideo.discover.fragment.RankFragment;
import com.weibo.planetvideo.download.ui.DownloadFragment;
import com.weibo.planetvideo.download.ui.LocalFullscreenFragment;
import com.weibo.planetvideo.download.ui.LocalFullscreenPage;
import com.weibo.planetvideo.editable.fragment.EditableFragment;
import com.weibo.planetvideo.feed.fragment.ContentFragment;
import com.weibo.planetvideo.feed.fragment.DetailFragment;
import com.weibo.planetvideo.feed.fragment.FeedFragment;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.page.HomePage;
import com.weibo.planetvideo.fragment.FragmentHelper;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.appstate.AppState;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.event.RefreshEvent;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.BundleUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.gallery.GalleryFragment;
import com.weibo.planetvideo.message.fragment.MessageFragment;
import com.weibo.planetvideo.singleton.fragment.AttachCheckFragment;
import com.weibo.planetvideo.singleton.fragment.FeedbackFragment;
import com.weibo.planetvideo.singleton.fragment.ItemPageFragment;
import com.weibo.planetvideo.singleton.fragment.RankingFragment;
import com.weibo.planetvideo.singleton.fragment.SearchPageFragment;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.system.state.SwitchState;
import com.weibo.planetvideo.video.detail.VideoDetailMainFragment;
import com.weibo.planetvideo.video.detail.VideoDetailPageFragment;
import com.weibo.planetvideo.video.event.ToggleState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static entry points that open, close and pop pages inside MainTabActivity. Behaviour splits on
 * ABModeHolder.isFollowMode(): when false, work is handed to FragmentHelper; when true, fragments
 * are added straight into the activity's containers, and the page stack is read from the support
 * FragmentManager list, with the last entry treated as the top.
 */
public class PageNavigator {

    /**
     * Timestamps for the two 500 ms guards: this one is for hideTopPages, lastExitTime is for
     * popPage. They are kept apart so a hide does not swallow a pop that follows it. Being static,
     * they are shared by every caller in the process.
     */
    private static long lastClearTime;
    private static long lastExitTime;

    /**
     * A null info is ignored. The info goes under "video_info" and is opened as a non-new page, so
     * a scheme on the info takes precedence over the detail fragment.
     */
    public static void openVideo(StatisticsContext context, VideoInfo info) {
        if (info == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_info", info);
        openVideoPage(context, bundle, false);
    }

    /**
     * The bundle is copied into fresh arguments so the statistics key does not end up in the
     * caller's bundle. When newPage is false and the VideoInfo has a non-empty scheme, the Router
     * handles navigation and no detail fragment is built. Otherwise the detail fragment type
     * follows the mode.
     */
    public static void openVideoPage(final StatisticsContext context, Bundle bundle, boolean newPage) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;
        Bundle arguments = new Bundle();
        arguments.putAll(bundle);

        if (!newPage) {
            arguments.putSerializable("key_statisticsInfo", context.getFullStatisticsInfo());
            Serializable serializable =
                    bundle.getSerializable("video_info");
            VideoInfo info = null;
            if (serializable instanceof VideoInfo)
                info = (VideoInfo) serializable;
            if (info != null && !TextUtils.isEmpty(info.getScheme())) {
                Router.getInstance().build(Uri.parse(info.getScheme()))
                        .setExtras(arguments)
                        .navigate(context);
                return;
            }
        }

        // The type must match the mode: replaceVideoPage looks for VideoDetailPageFragment in one
        // branch and VideoDetailMainFragment in the other.
        BasePageFragment fragment = ABModeHolder.isFollowMode() ?
                VideoDetailMainFragment.newInstance(arguments) :
                VideoDetailPageFragment.newInstance(arguments);

        showPage(context, fragment);
    }

    /**
     * Statistics failures are caught, so a logging error never stops the page from being shown.
     */
    private static void showPage(StatisticsContext context, final BasePageFragment fragment) {
        if (context != null) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("uicode", context.getSessionLog().content().get("uicode"));
                UmengUtils.onEvent(PlanetApplication.getApp(), "10002");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fragment transactions have to run on the main thread, so a call from any other thread is
        // posted to the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            replaceVideoPage(fragment);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPageOnMain(fragment);
                }
            });
        }
    }

    private static void showPageOnMain(BasePageFragment fragment) {
        replaceVideoPage(fragment);
    }

    /**
     * The new page must carry an id, either "media_id" or the media id of its "video_info". With
     * neither, nothing is shown. In non-follow mode an existing top VideoDetailPageFragment for
     * the same id is kept as is, and a different one is updated in place; a new fragment is pushed
     * only if that one has no content. In follow mode an existing VideoDetailMainFragment is
     * refreshed in place where possible, and otherwise the video container is replaced.
     */
    private static void replaceVideoPage(BasePageFragment fragment) {
        if (fragment == null)
            return;
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) {
            return;
        }

        Bundle arguments = fragment.getArguments();
        if (arguments == null)
            return;

        String currentId = arguments.getString("media_id");
        if (TextUtils.isEmpty(currentId)) {
            Serializable serializable = arguments.getSerializable("video_info");
            if (serializable instanceof VideoInfo)
                currentId = ((VideoInfo) serializable).getMediaIdStr();
        }
        if (TextUtils.isEmpty(currentId)) {
            return;
        }

        if (!ABModeHolder.isFollowMode()) {
            Fragment containerFragment = FragmentHelper.getTopFragment(activity);
            if (containerFragment instanceof VideoDetailPageFragment) {
                VideoDetailPageFragment videoFragment = (VideoDetailPageFragment) containerFragment;
                String mediaId = videoFragment.getArguments().getString("media_id");
                if (TextUtils.equals(currentId, mediaId)) {
                    return;
                }
                videoFragment.updateArguments(fragment.getArguments());
                if (videoFragment.hasContent()) {
                    return;
                }
            }

            // The activity is looked up again here rather than reusing the local one.
            FragmentHelper.showFragment(MainTabActivity.hideFragmentsIfNeeded(), fragment);
        } else {
            // Hides the current non-video top page. This shares the 500 ms guard in hideTopPages,
            // so it does nothing right after another hide.
            resetVideoPage();
            MainThreadBus.getInstance().post(new RefreshEvent());
            MainThreadBus.getInstance().post(new LocalFullscreenPage.ExitEvent());
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment current = fragmentManager.findFragmentById(R.id.video_fragment_layout);
            if (current instanceof VideoDetailMainFragment) {
                VideoDetailMainFragment detailFragment = (VideoDetailMainFragment) current;
                VideoInfo videoInfo = detailFragment.getVideoInfo();
                // The ids are compared as strings, e.g. media id 123 becomes "123" and matches a
                // currentId of "123". A detail page with no VideoInfo always counts as a different
                // video.
                if (videoInfo == null || !String.valueOf(videoInfo.getMediaId()).equals(currentId)) {
                    pauseVideoIfPaused(detailFragment);
                    // Only when the new arguments carry a VideoInfo is the old page's "media_id"
                    // removed, so the old arguments no longer hold the previous video's id.
                    if (arguments.get("video_info") instanceof VideoInfo) {
                        Bundle oldArgs = detailFragment.getArguments();
                        if (oldArgs != null) {
                            oldArgs.remove("media_id");
                        }
                    }
                    // A missing playlist id becomes "", so refreshPage always receives the key.
                    if (arguments.getString("playlist_id") == null) {
                        arguments.putString("playlist_id", "");
                    }
                    detailFragment.refreshPage(arguments);
                    detailFragment.reload();
                    return;
                } else {
                    pauseVideoIfPaused(detailFragment);
                    detailFragment.refreshPage(arguments);
                    // Same video: the page is refreshed. If applyMute returns false, the code
                    // falls through and the container is replaced even so.
                    if (detailFragment.applyMute(true)) {
                        return;
                    }
                }
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss keeps this from throwing when the activity has already saved
            // its state; the change may then be lost on restore.
            transaction.replace(R.id.video_fragment_layout, fragment, "VideoYoutubeFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returns true after calling transferTempArguments on the first VideoDetailMainFragment found
     * in the video container. Returns false if there is none.
     */
    private static boolean closeVideoFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = 0; i < fragments.size(); ++i) {
            Fragment fragment = fragments.get(i);
            if (fragment.getId() == R.id.video_fragment_layout) {
                if (fragment instanceof VideoDetailMainFragment) {
                    ((VideoDetailMainFragment) fragment).transferTempArguments();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Public push entry. It runs at once on the main thread; from any other thread it is posted to
     * the main looper and runs later.
     */
    public static void pushFragment(final Fragment fragment) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showFragment(fragment);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pushFragmentOnMain(fragment);
                }
            });
        }
    }

    private static void pushFragmentOnMain(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * Wraps cls in a PageLoaderFragment. The cast requires newInstance to return a Fragment.
     */
    public static void pushPage(Class cls, Bundle arguments) {
        Fragment pageFragment = (Fragment) PageLoaderFragment.newInstance(cls, arguments);
        pushFragment(pageFragment);
    }

    /**
     * In non-follow mode the fragment must be a BaseFragment, or the cast throws. In follow mode a
     * BrowserFragment whose "key_is_top_browser" is true goes to the top layer.
     */
    private static void showFragment(final Fragment fragment) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) {
            return;
        }

        if (!ABModeHolder.isFollowMode()) {
            FragmentHelper.showFragment(activity, (BaseFragment) fragment);
        } else {
            boolean topForTop = false;
            if (fragment instanceof BrowserFragment) {
                Bundle arguments = fragment.getArguments();
                topForTop = arguments != null && arguments.getBoolean("key_is_top_browser");
            }
            addFragment(fragment, topForTop);
        }
    }

    /**
     * Does nothing outside follow mode. Container priority is: top layer first, then the video
     * container for VideoDetailMainFragment, then the base content layout.
     */
    private static void addFragment(Fragment fragment, boolean topForTop) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) {
            return;
        }

        if (!ABModeHolder.isFollowMode()) {
            return;
        }

        boolean videoDetail = fragment instanceof VideoDetailMainFragment;
        // When a video detail page is opened, freeze is true, so an existing video detail page on
        // top is hidden as well. Otherwise video detail pages are left visible.
        hideTopPages(videoDetail);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        int layoutId;
        if (topForTop) {
            layoutId = R.id.top_fragment_layout;
        } else if (videoDetail) {
            layoutId = R.id.video_fragment_layout;
        } else {
            layoutId = R.id.base_root_content_layout;
        }

        // This commit is asynchronous, so closeVideoFragment below reads the fragment list before
        // this add is applied.
        fragmentManager.beginTransaction().add(layoutId, fragment,
                "normal").commitAllowingStateLoss();
        // For a normal page, ToggleState(true) is posted only when no VideoDetailMainFragment was
        // found to hand over its temporary arguments.
        if (!videoDetail && !topForTop && !closeVideoFragment(fragmentManager)) {
            MainThreadBus.getInstance().post(new ToggleState(true));
        }
    }

    /**
     * The cast requires a BaseFragment.
     */
    public static void showOverlayFragment(Fragment fragment) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) {
            return;
        }
        FragmentHelper.showOverlay(activity, (BaseFragment) fragment);
    }

    /**
     * In follow mode the top active page plays its exit animation. After that it is removed, and
     * the page beneath it is reactivated through switchPage. If no active page exists, nothing is
     * popped, but the 500 ms window still starts.
     */
    public static void popPage() {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;
        if (!ABModeHolder.isFollowMode()) {
            FragmentHelper.popFragment(activity);
            return;
        }

        // Ignore repeated calls within 500 ms.
        long uptime = System.currentTimeMillis();
        if (uptime - lastExitTime < 500) {
            return;
        } else {
            lastExitTime = uptime;
        }

        final BasePageFragment topPage = findTopPage(true);
        if (topPage != null) {
            topPage.getPage().onExit(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The activity is looked up again because it can be gone by the time the
                    // animation ends.
                    MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
                    if (activity == null) {
                        return;
                    }
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // commitNow removes the page at once, so the lookup below and switchPage see
                    // the stack without it.
                    fragmentManager.beginTransaction().remove(topPage).commitNowAllowingStateLoss();
                    Fragment containerFragment = fragmentManager.findFragmentById(R.id.base_root_content_layout);
                    if (containerFragment instanceof ContentFragment) {
                        MainThreadBus.getInstance().post(new ToggleState(false, false));
                    }
                    boolean marker = topPage instanceof PageMarker;
                    // topPage is passed as newTop even though it was just removed: its result data
                    // goes to the page found beneath it.
                    switchPage(topPage);
                }
            });
        }
    }

    /**
     * Removes up to the given number of non-tab, non-video pages from the top. ContentFragment
     * pages count toward that number but are kept. A value of zero or less removes nothing.
     * Nothing is removed either when no page is in Resume or Create.
     */
    public static void popPages(int pages) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;
        if (!ABModeHolder.isFollowMode()) {
            FragmentHelper.popFragments(activity, pages);
            return;
        }

        BasePageFragment topPage = findTopPage(true);
        if (topPage != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            List<BasePageFragment> fragmentList = collectPages(pages);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (BasePageFragment fragment : fragmentList) {
                // Example: pages = 2 with the top two being a browser page and a ContentFragment
                // removes only the browser page.
                if (fragment instanceof ContentFragment) continue;
                transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }
        topPage = getTopPage();
        if (topPage instanceof ContentFragment) {
            // onResume is called directly because removing pages does not by itself resume the
            // ContentFragment left on top.
            topPage.onResume();
        }
    }

    public static void goBack() {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;
        activity.onBackPressed();
    }

    /**
     * Follow mode only. Casting stops, SwitchState(false) is posted, and then every page of type
     * "video_detail" is removed.
     */
    public static void closeVideoDetail() {
        if (!ABModeHolder.isFollowMode()) {
            return;
        }

        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;

        // The cast to LelinkServiceInfo selects which connect overload receives the null.
        ScreenCastManager.getInstance().connect((LelinkServiceInfo) null);
        MainThreadBus.getInstance().post(new SwitchState(false));

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BasePageFragment) {
                BasePageFragment page = (BasePageFragment) fragment;
                if (TextUtils.equals(page.getPageType(), "video_detail")) {
                    transaction.remove(fragment);
                    transaction.commitNowAllowingStateLoss();
                }
            }
        }
    }

    private static void resetVideoPage() {
        hideTopPages(false);
    }

    /**
     * Hides the top page and closes the keyboard, at most once per 500 ms. A second call inside
     * the window is dropped even when its freeze value differs.
     */
    private static void hideTopPages(boolean freeze) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;
        // Ignore repeated calls within 500 ms.
        long uptime = System.currentTimeMillis();
        if (uptime - lastClearTime < 500) {
            return;
        } else {
            lastClearTime = uptime;
        }

        hideTopFragment(freeze);
        KeyboardUtils.hideActivityKeyboard(activity);
    }

    /**
     * Acts only when the detail fragment is in Pause. It then hides the current non-video top page
     * and marks the detail fragment visible again.
     */
    private static void pauseVideoIfPaused(VideoDetailMainFragment fragment) {
        if (fragment.getState() == BasePageFragment.State.Pause) {
            hideTopPage();
            fragment.onHiddenChanged(false);
        }
    }

    /**
     * Walks the stack from the top. Each tab page passes newTop's result to the toolbar-mode page
     * and shows it, and the walk continues past it. For any other page the walk stops at the first
     * one that qualifies: video detail pages qualify only when newTop is a PageMarker. That page
     * gets newTop's result and is shown, but only if it is in Pause or Create.
     */
    public static void switchPage(BasePageFragment newTop) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        for (int index = fragmentManager.getFragments().size() - 1; index >= 0; index--) {
            Fragment fragment = fragmentManager.getFragments().get(index);
            if (fragment instanceof BasePageFragment) {
                BasePageFragment page = (BasePageFragment) fragment;
                if (TextUtils.equals(page.getPageType(), "tab")) {
                    dispatchResult(activity.applyToolbarMode(), newTop);
                    activity.applyToolbarMode().onHiddenChanged(false);
                } else if (newTop instanceof PageMarker
                        || !TextUtils.equals(page.getPageType(), "video_detail")) {
                    BasePageFragment.State state = page.getState();
                    if (state != BasePageFragment.State.Pause && state != BasePageFragment.State.Create) {
                        return;
                    }
                    dispatchResult(page, newTop);
                    fragment.onHiddenChanged(false);
                    return;
                }
            }
        }
    }

    public static void hideTopPage() {
        hideTopFragment(false);
    }

    /**
     * Hides only the topmost BasePageFragment. Video detail pages are skipped unless freeze is
     * true. A tab page hides the toolbar-mode page; any other page is hidden only in Resume or
     * Create. The walk stops at the first page either way.
     */
    private static void hideTopFragment(boolean freeze) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        for (int index = fragmentManager.getFragments().size() - 1; index >= 0; index--) {
            Fragment fragment = fragmentManager.getFragments().get(index);
            if (fragment instanceof BasePageFragment) {
                if (!freeze && TextUtils.equals(((BasePageFragment) fragment).getPageType(), "video_detail")) {
                    continue;
                }
                BasePageFragment page = (BasePageFragment) fragment;
                BasePageFragment.State state = page.getState();
                if (TextUtils.equals(page.getPageType(), "tab")) {
                    activity.applyToolbarMode().onHiddenChanged(true);
                } else if (state == BasePageFragment.State.Resume
                        || state == BasePageFragment.State.Create) {
                    fragment.onHiddenChanged(true);
                }
                break;
            }
        }
    }

    public static BasePageFragment getTopPage() {
        return findTopPage(false);
    }

    /**
     * In follow mode, returns the highest page that is not a video detail page; with activeOnly,
     * that page must also be in Resume or Create. In non-follow mode, returns FragmentHelper's top
     * fragment and ignores activeOnly. Returns null if there is no activity or no match.
     */
    private static BasePageFragment findTopPage(boolean activeOnly) {
        BasePageFragment currentPage = null;
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return currentPage;

        if (!ABModeHolder.isFollowMode()) {
            Fragment containerFragment = FragmentHelper.getTopFragment(activity);
            if (containerFragment instanceof BasePageFragment) {
                currentPage = (BasePageFragment) containerFragment;
            }
        } else {
            List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
            for (int index = fragmentList.size() - 1; index >= 0; index--) {
                Fragment fragment = fragmentList.get(index);
                if (!isMatchingPage(fragment, activeOnly))
                    continue;
                currentPage = (BasePageFragment) fragment;
                break;
            }
        }
        return currentPage;
    }

    private static boolean isMatchingPage(Fragment fragment, boolean activeOnly) {
        if (!(fragment instanceof BasePageFragment)) {
            return false;
        }
        BasePageFragment page = (BasePageFragment) fragment;
        if (TextUtils.equals(page.getPageType(), "video_detail")) {
            return false;
        }
        if (activeOnly) {
            BasePageFragment.State state = page.getState();
            if (state != BasePageFragment.State.Resume
                    && state != BasePageFragment.State.Create) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects pages from the top, skipping video detail and tab pages, and stops at the given
     * count. For example, pages = 2 yields the two highest such pages, or fewer if the stack is
     * shorter.
     */
    private static List<BasePageFragment> collectPages(int pages) {
        List<BasePageFragment> fragmentList = new ArrayList<>();
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return fragmentList;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        for (int index = fragmentManager.getFragments().size() - 1; index >= 0; index--) {
            Fragment fragment = fragmentManager.getFragments().get(index);
            if (!(fragment instanceof BasePageFragment))
                continue;
            BasePageFragment page = (BasePageFragment) fragment;
            if (TextUtils.equals(page.getPageType(), "video_detail")) {
                continue;
            }
            if (TextUtils.equals(page.getPageType(), "tab")) {
                continue;
            }
            if (fragmentList.size() < pages) {
                fragmentList.add(page);
            }
            if (fragmentList.size() == pages) {
                break;
            }
        }
        return fragmentList;
    }

    /**
     * A result is delivered only when oldTop has result data and the toolbar-mode page is active.
     * Missing codes read as 0, and the intent may be null.
     */
    private static void dispatchResult(BasePageFragment newTop, BasePageFragment oldTop) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;
        if (oldTop != null && oldTop.getResultData() != null && activity.applyToolbarMode().isResumed()) {
            newTop.onActivityResult(
                    oldTop.getResultData().getInt("requestCode"),
                    oldTop.getResultData().getInt("resultCode"),
                    (Intent) oldTop.getResultData().getParcelable("intent"));
        }
    }

    public static void openStatusPage(Bundle arguments) {
        Fragment fragment = ItemPageFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openEditablePage(Bundle arguments) {
        Fragment fragment = EditableFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openUserProfilePage(Bundle arguments) {
        Fragment fragment = AttachCheckFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    /**
     * The caller's bundle is copied, so adding "user" does not change it.
     */
    public static void openUserPage(Bundle arguments, UserInfo info) {
        Bundle bundle = new Bundle();
        if (arguments != null) {
            bundle.putAll(arguments);
        }
        bundle.putSerializable("user", info);
        Fragment fragment = AttachCheckFragment.newInstance(bundle);
        pushFragment(fragment);
    }

    public static void openFriendsPage(Bundle arguments) {
        Fragment fragment = FeedbackFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openSettingsPage(Bundle arguments) {
        Fragment fragment = SearchPageFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    /**
     * Unlike most openers, this writes "tab_key" into the caller's bundle.
     */
    public static void openHotFeedPage(Bundle arguments) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putSerializable("tab_key", HomePage.HomeTabType.HOT);
        Fragment fragment = DetailFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openSearchPage(Bundle arguments) {
        Fragment fragment = AbTestFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openTopicPage(Bundle arguments) {
        Fragment fragment = HostSelectFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openComposerPage(Bundle arguments) {
        // The video detail page is removed before the composer is pushed.
        closeVideoDetail();
        Fragment fragment = ComposerMediaFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openComposerVideoPage(Bundle arguments) {
        Fragment fragment = ComposerExtraFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openComposerImagePage(Bundle arguments) {
        Fragment fragment = ComposerCopyArgsFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openComposerTopicPage(Bundle arguments) {
        Fragment fragment = ComposerPageFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openComposerLocationPage(Bundle arguments) {
        Fragment fragment = ComposerSubPageFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openDiscoverPage(Bundle arguments) {
        Fragment fragment = ClusterListFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    /**
     * A null bundle becomes an empty one, so LoginActivity always receives "login_arguments".
     */
    public static void openLoginPage(Bundle arguments) {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) return;
        if (arguments == null) {
            arguments = new Bundle();
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("login_arguments", arguments);
        activity.startActivity(intent);
    }

    public static void openCountryPage(Activity activity, Bundle arguments) {
        if (activity == null) return;
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra("select_country_arguments", arguments);
        // The result comes back to this activity's onActivityResult with request code 1000.
        activity.startActivityForResult(intent, 1000);
    }

    public static void openVerifySmsPage(Activity activity, Bundle arguments) {
        if (activity == null) return;
        Intent intent = new Intent(activity, VerifySmsCodeActivity.class);
        intent.putExtra("verify_sms_arguments", arguments);
        activity.startActivity(intent);
    }

    public static void openHistoryPage(Bundle arguments) {
        Fragment fragment = DevelopFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openDiscoverTopicPage(Bundle arguments) {
        Fragment fragment = ChannelListFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openDiscoverRankPage(Bundle arguments) {
        Fragment fragment = ChannelFeedFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openDiscoverUserPage(Bundle arguments) {
        Fragment fragment = ChannelDetailFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openDownloadPage(Bundle arguments) {
        Fragment fragment = DownloadFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openDownloadListPage(Bundle arguments) {
        // The video detail page is removed first, and the arguments are copied before the fragment
        // is built.
        closeVideoDetail();
        Bundle args = new Bundle();
        if (arguments != null) {
            args.putAll(arguments);
        }
        Fragment fragment = LocalFullscreenFragment.newInstance(args);
        pushFragment(fragment);
    }

    /**
     * In follow mode the gallery is pushed like any page. Otherwise it is shown as an overlay.
     */
    public static void openGalleryPage(StatisticsContext context, Bundle data) {
        Fragment fragment = GalleryFragment.newInstance(data);
        if (ABModeHolder.isFollowMode()) {
            pushFragment(fragment);
        } else {
            showOverlayFragment(fragment);
        }
    }

    public static void openMessageSettingsPage(Bundle arguments) {
        Fragment fragment = SearchPageFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    public static void openFeedPage(Bundle data) {
        Fragment fragment = FeedFragment.newInstance(data);
        pushFragment(fragment);
    }

    public static void openMessageListPage(Bundle data) {
        pushFragment(MessageFragment.newInstance(data));
    }

    public static void openMessageSubPage(Bundle arguments) {
        pushFragment(RankingFragment.newInstance(arguments));
    }

    public static void openDiscoverSearchPage(Bundle arguments) {
        Fragment fragment = RankFragment.newInstance(arguments);
        pushFragment(fragment);
    }

    /**
     * Launch model 1 opens a browser activity and 2 an in-app BrowserFragment. Any other value
     * uses the in-app fragment only while MainTabActivity is the top activity, and a browser
     * activity otherwise; a transparentbrowser URL always has its own (transparent) activity.
     */
    public static void openBrowser(StatisticsContext context, Bundle arguments) {
        int model = BundleUtils.getInt(arguments, "key_browser_launch_model");
        String url = arguments.getString("url");
        boolean transparent = !TextUtils.isEmpty(url) && "transparentbrowser".equals(Uri.parse(url).getHost());
        if (model == 1) {
            openSystemBrowser(context, arguments);
        } else if (model == 2) {
            Fragment fragment = BrowserFragment.newInstance(arguments);
            pushFragment(fragment);
        } else {
            if (!transparent && AppState.getInstance().getTopActivity() instanceof MainTabActivity) {
                Fragment fragment = BrowserFragment.newInstance(arguments);
                pushFragment(fragment);
            } else {
                openSystemBrowser(context, arguments);
            }
        }
    }

    /**
     * Does nothing without a "url". A URL whose host is "transparentbrowser" opens
     * TransparentWeiboBrowser instead. All arguments are forwarded as extras.
     */
    private static void openSystemBrowser(StatisticsContext context, Bundle arguments) {
        String url = arguments.getString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Class clazz = WeiboBrowser.class;
        if ("transparentbrowser".equals(uri.getHost())) {
            clazz = TransparentWeiboBrowser.class;
        }

        Intent intent = new Intent(context.getSourceContext(), clazz);
        intent.setData(uri);
        intent.putExtras(arguments);
        context.getSourceContext().startActivity(intent);
    }
}
