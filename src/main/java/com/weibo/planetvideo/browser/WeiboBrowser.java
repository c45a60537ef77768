/*
 * Activity that hosts one browser fragment in the fl_root container. It stays registered on the
 * main-thread bus from onCreate to onDestroy, so any non-null RefreshEvent posted in between
 * finishes it. Back presses go to the fragment first and activity results are forwarded to it.
 * Subclasses change the fragment by overriding addBrowserFragment.
 */
package com.weibo.planetvideo.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.event.RefreshEvent;
import com.weibo.planetvideo.framework.umeng.UmengUtils;

public class WeiboBrowser extends StatisticsActivity {

    protected BrowserFragment3 fragment;
    private FrameLayout container;
    private Uri dataUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister call in onDestroy.
        MainThreadBus.getInstance().register(this);
        setContentView(R.layout.weibobrowser);

        buildSessionLog();
        unlockScreenOrientation();
        // Runs last, once the layout with fl_root exists.
        addBrowserFragment();
    }

    protected void addBrowserFragment() {
        // Instantiated with no arguments; the commit is asynchronous, so the fragment is not
        // attached immediately.
        fragment = (BrowserFragment3) Fragment.instantiate(this,
                BrowserFragment3.class.getName(), null);
                getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_root,fragment).commit();
    }


    /**
     * Only caches the fl_root container; no orientation setting is changed.
     */
    private void unlockScreenOrientation() {
        container = (FrameLayout) findViewById(R.id.fl_root);
    }

    private void buildSessionLog() {
        // Returns early when there is no intent; otherwise it keeps the intent's data URI, which
        // may be null.
        Intent in = getIntent();
        if (in == null) {
            return;
        }

        dataUri = in.getData();
        if (dataUri == null) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng is notified after the framework's onResume.
        UmengUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainThreadBus.getInstance().unregister(this);
    }

    private boolean shouldInterceptBack() {
        // fragment is set in onCreate, so a back press before that would throw.
        return fragment.handleBackPressed();
    }

    @Override
    public void onBackPressed() {
        // If the fragment consumed the back press, default handling is skipped.
        if(shouldInterceptBack())return;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only once a fragment exists.
        if (null != fragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public String getFid(){
        return null;
    }

    @Subscribe
    public void closeBrowser(RefreshEvent event) {
        if (event != null) {
            finish();
        }
    }

}
