/*
 * Turns the browser page into a transparent overlay. After the parent builds its views, the web
 * view and layout root get clear backgrounds and the tool bar and loading bar are hidden. Progress
 * only records completion and never shows the bar again.
 */
package com.weibo.planetvideo.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.wbs.webkit.WebView;

public class TransparentBrowserFragment extends BrowserFragment3 {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    webView.setBackgroundColor(0);
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    toolBar.setVisibility(View.GONE);
    loadingBar.setVisibility(View.GONE);
    view.findViewById(R.id.ly_weibo_browser).setBackgroundColor(0);
    return view;
  }

  @Override
  public void onProgressChanged(WebView webView, int progress) {
    if (progress == 100) {
      progressComplete = true;
    }
  }
}
