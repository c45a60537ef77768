/*
 * Routes a navigation request to an app page from its path and URI. A bundle is built first from
 * the caller's full statistics info, the route extras and the URI string, and is handed to
 * PageNavigator. For many paths, buildRouteBundle first merges in the URI's query parameters. The
 * plain path "login" is checked before the URI. wbplanet URIs are dispatched on host plus path,
 * sinaweibo URIs go to an external app, and http or https URIs open the in-app browser.
 */
package com.weibo.planetvideo.utils.routing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;


import com.weibo.planetvideo.account.fragment.GenderSelectFragment;
import com.weibo.planetvideo.account.fragment.InterestsCategoryFragment;
import com.weibo.planetvideo.composer.activity.TranspondActivity;
import com.weibo.planetvideo.feed.fragment.ContentFragment;
import com.weibo.planetvideo.fragment.utils.FragmentFinder;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.RouteBuilder;
import com.weibo.planetvideo.framework.route.RouteInterceptor;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.UriBundleUtils;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class SchemeRouteHandler implements RouteInterceptor {

    /**
     * True comes only from login and from matched wbplanet paths, and the mainpage paths also need
     * a main tab activity. Every other outcome is false.
     */
    @Override
    public boolean intercept(StatisticsContext statisticsContext, RouteBuilder builder) {
        StackStatisticsInfo fullStatisticsInfo = statisticsContext.getFullStatisticsInfo();
        String path;
        Uri uri = null;
        Bundle dataBundle = null;
        Bundle bundle = new Bundle();
        // Statistics info goes in first, so route extras added after it replace it if they use the
        // same key.
        bundle.putSerializable("key_statisticsInfo", fullStatisticsInfo);

        if (builder != null && builder.getParams() != null) {
            path = builder.getParams().getPath();
            uri = builder.getParams().getUri();
            dataBundle = builder.getParams().getExtras();
            // The URI string is stored only when the route also carried extras. Without extras the
            // bundle holds just the statistics info.
            if (dataBundle != null) {
                bundle.putAll(dataBundle);
                if (uri != null) bundle.putString("scheme_data_uri", uri.toString());
            }
        } else {
            // With no builder or params, the path is empty and the URI null, so the method returns
            // false below.
            path = "";
        }

        // Login needs no URI and opens with UI mode 10003 and only the statistics info; route
        // extras are not passed.
        if ("login".equals(path)) {
            Bundle params = new Bundle();
            params.putSerializable("key_statisticsInfo", fullStatisticsInfo);
            params.putInt("key_login_ui_mode", 10003);
            PageNavigator.openLoginPage(params);
            return true;
        }

        if (uri == null) return false;

        if ("wbplanet".equals(uri.getScheme())) {
            path = uri.getHost() + uri.getPath();
            // This runs for every wbplanet URI before any case is matched. The mainpage cases
            // return false when it yields null.
            MainTabActivity mainTabActivity = MainTabActivity.hideFragmentsIfNeeded();
            switch (path) {
                case "channel/channel_detail":
                    PageNavigator.openDiscoverUserPage(buildRouteBundle(uri, bundle));
                    return true;
                case "video/youtube_player":
                    PageNavigator.openVideoPage(statisticsContext, buildRouteBundle(uri, bundle), true);
                    return true;
                case "mainpage/home":
                    if (null == mainTabActivity) {
                        return false;
                    } else {
                        // popPages(100) runs before tab 0 is selected. The "tab" query value is
                        // then passed to the content fragment as "main_top_tab", in a copy of the
                        // route bundle.
                        PageNavigator.popPages(100);
                        mainTabActivity.selectTab(0);
                        String tab = uri.getQueryParameter("tab");
                        Bundle thisBundle = new Bundle();
                        thisBundle.putAll(bundle);
                        thisBundle.putString("main_top_tab", tab);
                        FragmentFinder.find(mainTabActivity.getSupportFragmentManager(), ContentFragment.class).loadBundle(thisBundle);
                    }
                    return true;
                // Discovery, message and me follow the home pattern with tabs 1, 2 and 3, but load
                // no bundle.
                case "mainpage/discovery":
                    if (null == mainTabActivity) {
                        return false;
                    } else {
                        PageNavigator.popPages(100);
                        mainTabActivity.selectTab(1);
                    }
                    return true;
                case "mainpage/message":
                    if (null == mainTabActivity) {
                        return false;
                    } else {
                        PageNavigator.popPages(100);
                        mainTabActivity.selectTab(2);
                    }
                    return true;
                case "mainpage/me":
                    if (null == mainTabActivity) {
                        return false;
                    } else {
                        PageNavigator.popPages(100);
                        mainTabActivity.selectTab(3);
                    }
                    return true;
                case "compose":
                    PageNavigator.openComposerPage(bundle);
                    return true;
                case "browser":
                case "transparentbrowser":
                    // The route bundle is copied only when statistics info exists. The whole URI
                    // string, not just its query, is sent as "url".
                    Bundle browserBundle = new Bundle();
                    if (null != fullStatisticsInfo)
                        browserBundle.putAll(bundle);
                    browserBundle.putString("url", uri.toString());
                    PageNavigator.openBrowser(statisticsContext, browserBundle);
                    return true;
                case "customer_service":
                    PageNavigator.openFriendsPage(bundle);
                    return true;
                case "channel/allchannels":
                    PageNavigator.openDiscoverTopicPage(buildRouteBundle(uri, bundle));
                    return true;
                case "channel/channel_management":
                    PageNavigator.openDiscoverRankPage(buildRouteBundle(uri, bundle));
                    return true;
                case "profile/profile_page":
                    PageNavigator.openUserProfilePage(buildRouteBundle(uri, bundle));
                    return true;
                case "playlist_detail":
                    PageNavigator.openDiscoverSearchPage(buildRouteBundle(uri, bundle));
                    return true;
                case "rank/rank_list":
                    PageNavigator.openMessageSubPage(buildRouteBundle(uri, bundle));
                    return true;
                case "rank/watch_recommend":
                    // Query parameters are merged first, then "channel" is set to "daily",
                    // overriding any channel parameter in the URI.
                    Bundle recommendBundle = buildRouteBundle(uri, bundle);
                    recommendBundle.putString("channel", "daily");
                    PageNavigator.openStatusPage(recommendBundle);
                    return true;
                case "interests/category":
                    PageNavigator.pushFragment(InterestsCategoryFragment.newInstance(bundle));
                    return true;
                case "select_gender":
                    PageNavigator.pushFragment(GenderSelectFragment.newInstance(bundle));
                    return true;
                case "search":
                    PageNavigator.openSettingsPage(buildRouteBundle(uri, bundle));
                    return true;
                case "search_feed_home":
                    PageNavigator.openHotFeedPage(bundle);
                    return true;
                case "repost":
                    startTranspondActivity(statisticsContext, bundle, uri);
                    return true;
                case "cardlist":
                    PageNavigator.openFeedPage(buildRouteBundle(uri, bundle));
                    return true;
                case "gallery":
                    PageNavigator.openGalleryPage(statisticsContext, bundle);
                    return true;
                case "message/message_attitude":
                    PageNavigator.openMessageListPage(buildRouteBundle(uri, bundle));
                    return true;
            }
        } else if (!"https".equals(uri.getScheme()) && !"http".equals(uri.getScheme())) {
            // Other non-web schemes are ignored except sinaweibo. It opens with an ACTION_VIEW
            // intent only when a source context exists and the named package is installed.
            if ("sinaweibo".equals(uri.getScheme()) && statisticsContext.getSourceContext() != null) {
                if (AppHelper.isPackageInstalled(statisticsContext.getSourceContext(), "com.sina.weibo")) {
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // Starting an activity from a context that may not be an activity requires
                    // NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    statisticsContext.getSourceContext().startActivity(intent);
                }
            }
        } else {
            // http and https URIs open the in-app browser just like the "browser" path.
            Bundle browserBundle = new Bundle();
            if (null != fullStatisticsInfo)
                browserBundle.putAll(bundle);
            browserBundle.putString("url", uri.toString());
            PageNavigator.openBrowser(statisticsContext, browserBundle);
        }

        // Reached for unmatched wbplanet paths and after every non-wbplanet branch.
        return false;
    }

    /**
     * Route extras are added before query parameters, so a query value overwrites an extra with
     * the same key. A source context is required.
     */
    private void startTranspondActivity(StatisticsContext context, Bundle extras, Uri uri) {
        Context sourceContext = context.getSourceContext();
        Intent intent = new Intent(sourceContext, TranspondActivity.class);
        intent.putExtras(extras);
        intent.putExtras(UriBundleUtils.parseQueryToBundle(uri.toString()));
        sourceContext.startActivity(intent);
    }

    // Merges the given bundle with the query parameters of the uri
    private Bundle buildRouteBundle(Uri uri, Bundle bundle) {
        // Query values are added after the bundle, so a key present in both takes the query value.
        // A null parse result leaves just the copy. Each call returns a new Bundle, so callers can
        // add keys without changing the shared one.
        Bundle extras = new Bundle();
        if (null != bundle)
            extras.putAll(bundle);
        Bundle dataBundle = UriBundleUtils.parseQueryToBundle(uri.toString());
        if (null != dataBundle) {
            extras.putAll(dataBundle);
        }
        return extras;
    }

    @Override
    public String getPath() {
        // The simple class name serves as this interceptor's path.
        return getClass().getSimpleName();
    }
}
