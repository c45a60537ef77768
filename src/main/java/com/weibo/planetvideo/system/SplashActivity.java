/*
 * Launch screen that lays out the splash images, shows the user agreement dialog on start, and
 * then forwards to MainTabActivity. After agreement, a logged-in user (state 2) is reported to
 * Umeng and launched straight away, while others pass through ensureTouristLogin, which may first
 * request a tourist login; both paths end in scheduleLaunch. scheduleLaunch starts the dot
 * refresher and loop timer, registers a process-wide account listener once, and opens the main
 * screen 500 ms later, forwarding any scheme_data_uri extra such as the one SchemeDispatchActivity
 * sends. Rejecting the agreement exits the app.
 */
package com.weibo.planetvideo.system;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.GuestLoginIntercept;
import com.weibo.planetvideo.framework.account.AccountChangeListener;
import com.weibo.planetvideo.framework.account.AccountEventDispatcher;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.dot.DotRefresher;
import com.weibo.planetvideo.framework.dot.LoopTimer;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.DimenUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.NotchUtils;
import com.weibo.planetvideo.framework.utils.ProcessUtils2;
import com.weibo.planetvideo.utils.AgreementDialogManager;

import java.util.HashMap;

public class SplashActivity extends BaseLayoutActivity {
  ImageView betaImage;
  ImageView frontImage;
  /**
   * Static, so it outlives each SplashActivity and stays registered with the account dispatcher;
   * the null check in initSdks creates it once per process.
   */
  private static LoginStateListener loginStateListener;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    betaImage = findViewById(R.id.imgBeta);
    if (UmengUtils.isChannelEnabled()) {
      betaImage.setVisibility(View.VISIBLE);
    } else {
      betaImage.setVisibility(View.GONE);
    }
    frontImage = findViewById(R.id.imgFront);
    int width = KeyboardUtils.getScreenWidth(BaseApp.getApp());
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frontImage.getLayoutParams();
    params.width = width;
    // Height follows width at a fixed ratio of about 1.32, e.g. a 1000 px wide screen gives 1319
    // px.
    params.height = (int) (width * 1.3194444f);
    params.topMargin = DimenUtils.dpToPx(28.0f);
    frontImage.setLayoutParams(params);
    frontImage.requestLayout();
    // The notch area is opened only on Android 9 (API 28) and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      NotchUtils.allowNotchArea(getWindow());
    }
  }

  @Override protected void onStart() {
    super.onStart();
    // Requested on each onStart and dismissed again in onStop.
    AgreementDialogManager.getInstance().showAgreement(this, new AgreementDialogManager.OnAgreementListener() {
      @Override public void onAgree() {
        onAgreementAccepted();
      }

      @Override public void onReject() {
        ProcessUtils2.exitApp(SplashActivity.this);
      }
    });
  }

  @Override protected void onStop() {
    super.onStop();
    AgreementDialogManager.getInstance().dismissDialog();
  }

  private void onAgreementAccepted() {
    AgreementDialogManager.getInstance().dismissDialog();
    // Login state 2 goes straight to launch; any other value goes through the tourist check.
    if (getAppService(AccountManager.class).getLoginState() == 2) {
      if (AccountUtils.getLoggedInUser() != null) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AccountUtils.getLoggedInUser().getUid());
        UmengUtils.onEvent(PlanetApplication.getApp(), "10033", map);
      }

      scheduleLaunch();
    } else {
      ensureTouristLogin(this);
    }
  }

  // Without any usable account, log in as a tourist first; launch either way
  private void ensureTouristLogin(AppProvider provider) {
    AccountManager accountManager = provider.getAppService(AccountManager.class);
    // A tourist login is requested when the state is 0 or the active user has no uid.
    if (accountManager.getLoginState() == 0 || accountManager.getActiveUser().getUid() == null) {
      provider.getAppService(IRequestService.class).request(new RequestParam.Builder(SplashActivity.this)
          .setShortUrl("api/account/tourist_login")
          .addRequestIntercept(new GuestLoginIntercept())
          .disableCheckUserValid()
          .build(), new MTarget<Object>() {
        // Success and failure both launch, so a failed tourist login still opens the main screen.
        @Override public void onRequestSuccess(Object obj) {
          super.onRequestSuccess(obj);
          scheduleLaunch();
        }

        @Override public void onFailure(Exception e) {
          super.onFailure(e);
          scheduleLaunch();
        }
      });
    } else {
      scheduleLaunch();
    }
  }

  private void scheduleLaunch() {
    // The 500 ms delay is counted from this call, not from when initSdks finishes.
    runOnUiThread(SplashActivity::initSdks);
    new Handler(Looper.getMainLooper()).postDelayed(this::launchMainTab, 500);
  }

  private static void initSdks() {
    DotRefresher.getInstance().init(BaseApp.getApp());
    LoopTimer.getInstance().startLoop();
    if (loginStateListener == null) {
      loginStateListener = new LoginStateListener();
      AccountEventDispatcher.getInstance().addListener(loginStateListener);
    }
  }

  private void launchMainTab() {
    Bundle bundle = new Bundle();
    String target = getIntent().getStringExtra("scheme_data_uri");
    if (!TextUtils.isEmpty(target)) {
      bundle.putString("scheme_data_uri", target);
    }
    Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
    // Only when a target was passed in is the URI set both as intent data and as the
    // scheme_data_uri extra; otherwise MainTabActivity starts with a plain intent.
    if (!TextUtils.isEmpty(target)) {
      intent.setData(Uri.parse(target));
      intent.putExtras(bundle);
    }
    startActivity(intent);
    // Finishing removes the splash screen from the back stack once the main screen is started.
    finish();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override protected TOOLBAR_MODE getToolbarMode() {
    return TOOLBAR_MODE.FULL_SCREEN;
  }

  public static class LoginStateListener implements AccountChangeListener {
    @Override public void onAccountChanged(User oldAccount, User newAccount) {
      // Any account change restarts the loop timer started in initSdks.
      LoopTimer.getInstance().restart();
    }
  }
}
