/*
 * Activity opened from a push notification click, built on Umeng's notify-click base class. It
 * shows a loading view, then in onMessage reads the push payload from the intent's body extra,
 * builds a UMessage from it and opens the scheme from its extras with an ACTION_VIEW intent. A
 * null intent, an unparsable body or a failed start falls back to SplashActivity, addressed by
 * explicit package and class name. The activity calls finish right after handing off the message.
 */
package com.weibo.planetvideo.system;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;
import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.view.LoadingView;

import org.json.JSONObject;

public class UmengOEMChannelPushActivity extends UmengNotifyClickActivity {
  private static String TAG = UmengOEMChannelPushActivity.class.getName();

  private LoadingView loadingView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_oem_channel_upush);
    loadingView = (LoadingView) findViewById(R.id.detail_loading_progress);
    loadingView.setVisibility(View.VISIBLE);
    LogUtils.log(TAG, "onCreate()");
  }

  @Override public void onMessage(final Intent intent) {
    super.onMessage(intent);
    if (intent == null) {
      launchSplash();
    } else {
      // Parsing and opening are run on the UI thread; finish is called after this handoff in both
      // branches.
      runOnUiThread(new Runnable() {
        @Override public void run() {
          String mipushDataStr = intent.getStringExtra("body");
          LogUtils.log(TAG, mipushDataStr);
          try {
            JSONObject mipushDataJson = new JSONObject(mipushDataStr);
            UMessage uMessage = new UMessage(mipushDataJson);
            openScheme(uMessage);
            // The loading view is hidden on success and on failure alike.
            loadingView.setVisibility(View.GONE);
          } catch (Exception e) {
            e.printStackTrace();
            loadingView.setVisibility(View.GONE);
            launchSplash();
          }
        }
      });
    }
    finish();
  }

  private void launchSplash() {
    Intent intentSplash = new Intent();
    // An explicit component reaches SplashActivity without depending on its intent filters.
    intentSplash.setComponent(new ComponentName("com.weibo.planetvideo", "com.weibo.planetvideo.system.SplashActivity"));
    intentSplash.setPackage("com.weibo.planetvideo");
    startActivity(intentSplash);
  }

  /**
   * An empty or missing "scheme" extra starts nothing. Errors from parsing or starting the view
   * intent are caught, printed, and fall back to the splash screen.
   */
  private void openScheme(UMessage uMessage) {
    try {
      LogUtils.log(TAG, uMessage.getRaw().toString());
      String scheme = uMessage.extra.get("scheme");
      if (TextUtils.isEmpty(scheme)) {
        return;
      }
      // Implicit view intent: the system picks whichever activity handles the URI.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      Uri content_url = Uri.parse(scheme);
      intent.setData(content_url);
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      launchSplash();
    }
  }
}
