package com.weibo.planetvideo.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.fragment.UserListFragment;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;

public class LoginActivity extends BaseLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PageNavigator.openLoginPage puts its bundle under "login_arguments".
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle bundle = intent != null ? intent.getBundleExtra("login_arguments") : null;
            addFragment(R.id.base_root_content_layout, fragment = UserListFragment.newInstance(bundle));
        } else {
            Object restored = getSupportFragmentManager().findFragmentById(R.id.base_root_content_layout);
            fragment = restored instanceof UserListFragment ? (UserListFragment) restored : null;
        }
        userChange.register(this);
    }

    private UserListFragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country picker is started by this activity (PageNavigator.openCountryPage): its result goes to the page.
        if (requestCode == 1000) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the login page first, which goes back to its entry screen.
        if (fragment == null || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /** A login, here or on a page opened from here, closes the login screen. */
    private final UserChangeReceiver userChange = new UserChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        userChange.unregister(this);
        super.onDestroy();
    }

    @Override
    protected boolean isTranslucentActivity() {
        return true;
    }
}
