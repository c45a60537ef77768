/*
 * Entry activity for incoming scheme URIs that picks a destination from the app's state. With no
 * URI it just closes; with no main tab screen it starts SplashActivity and forwards the URI as the
 * scheme_data_uri extra; when the app is in the background it brings up MainTabActivity with the
 * same extra; otherwise routeOrLogin either routes the URI from the top activity or, for a
 * logged-out user, saves it and opens the login page. Every path ends by finishing this activity.
 */
package com.weibo.planetvideo.system;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.appstate.AppState;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class SchemeDispatchActivity extends StatisticsActivity {

  Handler handler = new Handler();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    dispatchScheme();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  private void dispatchScheme() {
    Uri uri = getIntent().getData();
    if (uri == null) {
      finish();
      return;
    }
    String target = uri.toString();

    // No main screen yet: start the app from the splash screen and pass the scheme on
    Activity mainTabActivity = MainTabActivity.hideFragmentsIfNeeded();
    if (mainTabActivity == null) {
      // Marks the launch as coming from outside the app before the splash screen starts.
      AppState.getInstance().setStartedByThirdParty(true);
      Intent intent = new Intent(this, SplashActivity.class);
      intent.putExtra("scheme_data_uri", target);
      startActivity(intent);
      finish();
      return;
    }

    // With a main screen present but the app in the background, MainTabActivity is started in a
    // new task and gets the URI through the extra instead of being routed here.
    if (!AppState.getInstance().isAppForeground()) {
      Intent intent = new Intent(this, MainTabActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("scheme_data_uri", target);
      startActivity(intent);
      finish();
      return;
    } else {
      routeOrLogin(uri, target);
    }
  }

  /**
   * Runs only while the app is in the foreground with a main screen. A logged-out user gets the
   * login page with ui mode 10003 and the statistics bundle; a logged-in user is routed from the
   * top activity, and only if that activity is a StatisticsContext, otherwise nothing is opened.
   */
  private void routeOrLogin(Uri uri, String target) {
    if (!AccountUtils.isLoggedIn()) {
      Bundle bundle = getStatisticsBundle();
      // Remember the scheme so it can be opened after login
      if (!TextUtils.isEmpty(target)) {
        SharedPreferences.Editor pref = AppCore.getInstance().getService(StorageManager.class).getPreferences(
            "quick_login").edit();
        pref.putString("key_login_target_scheme", target);
        // commit writes synchronously, so the saved target is stored before the login page opens.
        pref.commit();
      }
      bundle.putInt("key_login_ui_mode", 10003);
      PageNavigator.openLoginPage(bundle);
    } else {
      Activity mainTabActivity = AppState.getInstance().getTopActivity();
      if (mainTabActivity instanceof StatisticsContext) {
        StatisticsContext context = (StatisticsContext) mainTabActivity;
        Router.getInstance().build(uri).navigate(context);
        com.weibo.planetvideo.account.util.AccountUtils.handleLoginTarget(this);
      }
    }
    // Runs on both branches, including when the top activity was not a StatisticsContext.
    finish();
  }
}
