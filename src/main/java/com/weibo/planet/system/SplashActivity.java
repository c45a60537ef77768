/*
 * Splash screen that gets a session ready and then opens the main screen. A login state of 2 goes
 * straight to navigateToMain. Otherwise ensureLoggedIn requests a tourist login when needed and
 * then calls checkQuickLogin. For no user, or a type-1 user with the Weibo app installed,
 * checkQuickLogin asks QuickLoginHelper for authorization and stores the returned profile in the
 * quick_login preferences. Each branch shown ends in navigateToMain, which waits one second,
 * routes to main and finishes this activity.
 */
package com.weibo.planet.system;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weibo.planet.account.quickauth.QuickAuthUtils;
import com.weibo.planet.account.quickauth.callback.QuickAuthCallback;
import com.weibo.planet.account.quickauth.helper.QuickLoginHelper;
import com.weibo.planet.account.quickauth.module.AvatarUserInfo;
import com.weibo.planet.framework.account.AccountService;
import com.weibo.planet.framework.account.model.User;
import com.weibo.planet.framework.base.ActivityContext;
import com.weibo.planet.framework.base.BaseLayoutActivity;
import com.weibo.planet.framework.base.RouteContext;
import com.weibo.planet.framework.common.config.ConfigService;
import com.weibo.planet.framework.common.config.model.AppConfig;
import com.weibo.planet.framework.common.network.IRequestService;
import com.weibo.planet.framework.common.network.impl.RequestParam;
import com.weibo.planet.framework.common.network.target.MTarget;
import com.weibo.planet.framework.common.storage.StorageManager;
import com.weibo.planet.framework.route.Router;
import com.weibo.planet.framework.utils.NotchUtils;
import com.weibo.planet.network.TouristLoginInterceptor;
import com.weibo.planetvideo.R;

public class SplashActivity extends BaseLayoutActivity {


    /**
     * Created only in checkQuickLogin, so it stays null on the other paths, which is why
     * onActivityResult checks it.
     */
    private QuickLoginHelper quickLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock is applied only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {// 锁定竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Notch adaptation is applied only from Android P.
            NotchUtils.adaptNotch(getWindow());
        }


        // Login state 2 skips all login work, and any other value goes through ensureLoggedIn.
        if (getAppService(AccountService.class).getLoginState() == 2) {
            navigateToMain();
        } else {
            ensureLoggedIn(this);
        }
    }

    private void ensureLoggedIn(ActivityContext context) {
        AccountService accountService = context.getAppService(AccountService.class);
        // A tourist login is requested when the state is 0 or the current user has no uid. Success
        // moves on to checkQuickLogin, and failure goes straight to main.
        if (accountService.getLoginState() == 0 || accountService.getCurrentUser().getUid() == null) {
            context.getAppService(IRequestService.class).request(
                    new RequestParam.Builder(this)
                            .setShortUrl("api/account/tourist_login")
                            .addRequestIntercept(new TouristLoginInterceptor())
                            .disableCheckUserValid()
                            .build(),
                    new MTarget<Object>() {
                        @Override
                        public void onRequestSuccess(Object result) {
                            super.onRequestSuccess(result);
                            checkQuickLogin();
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            super.onFailure(exception);
                            navigateToMain();
                        }
                    });
        } else {
            checkQuickLogin();
        }
    }


    private void checkQuickLogin() {
        User user = getAppService(AccountService.class).getCurrentUser();
        // Quick login is tried only when there is no user or the user type is 1; otherwise main
        // opens at once.
        if (user == null || user.getUserType() == 1) {
            QuickAuthUtils.init();
            quickLoginHelper = new QuickLoginHelper(this);
            // Without the Weibo app, main opens right away, even though the helper has already
            // been created.
            if (!com.sina.weibo.core.WbSdk.isWbInstalled(this)) {
                navigateToMain();
            } else {
                // The app key comes from config index 0, cast to AppConfig.
                AppConfig appConfig = (AppConfig) getAppService(ConfigService.class).getConfig(0);
                quickLoginHelper.authorize(this, appConfig.getAppKey(), quickLoginHelper, new QuickAuthCallback() {
                    @Override
                    public void onResult(AvatarUserInfo avatarUserInfo) {
                        // The avatar URL, user, OAuth2 data, access token and name must all be
                        // present. If any is missing, nothing is saved, but main still opens.
                        if (avatarUserInfo != null && !TextUtils.isEmpty(avatarUserInfo.getAvatarUrl()) && avatarUserInfo.getUser() != null
                                && avatarUserInfo.getUser().getOauth2() != null && !TextUtils.isEmpty(avatarUserInfo.getUser().getOauth2().access_token)
                                && !TextUtils.isEmpty(avatarUserInfo.getUser().getName())) {
                            SharedPreferences sp = getAppService(StorageManager.class).getSharedPreferences("quick_login");
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("quick_login_available", true);
                            // The key string contains a space, and readers must use it exactly.
                            editor.putString("quick_ oauth_token", avatarUserInfo.getUser().getOauth2().toJson());
                            editor.putString("quick_login_gsid", avatarUserInfo.getUser().getGsid());
                            editor.putString("quick_login_avatar", avatarUserInfo.getAvatarUrl());
                            editor.putString("quick_login_nickname", avatarUserInfo.getUser().getName());
                            editor.putString("quick_login_uid", avatarUserInfo.getUser().getUid());
                            // apply writes in the background, so navigateToMain is not held up by
                            // the disk write.
                            editor.apply();
                        }
                        navigateToMain();
                    }
                });
            }
        } else {
            navigateToMain();
        }
    }

    private void navigateToMain() {
        // Runs on the main looper after 1000 ms. CLEAR_TOP with SINGLE_TOP reuses a main activity
        // already in the task instead of stacking a new one, and the cast requires this activity
        // to be a RouteContext. finish then removes the splash from the back stack.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Router.getInstance().build("main")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .navigate((RouteContext) SplashActivity.this);
                finish();
            }
        }, 1000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (quickLoginHelper != null) {
            // Forwards every activity result to the helper once it exists.
            quickLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected TOOLBAR_MODE getToolbarMode() {
        return TOOLBAR_MODE.FULL_SCREEN;
    }
}
