/*
 * Shows a web page inside an app page. It resolves an http or https URL from the fragment
 * arguments and builds the tool bar, web view, loading bar and error view. It then hands the web
 * view to a BrowserManager, which loads the URL and reports page and bridge events back through
 * the listener overrides below. Those callbacks share state: pageLoaded controls the loading bar,
 * hasError decides in onPageFinished whether the error view replaces the page, and titles from the
 * bridge, the URL and the page compete in updateTitle.
 */
package com.weibo.planetvideo.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.wbs.webkit.CustomViewCallback;
import com.sina.wbs.webkit.SslErrorHandler;
import com.sina.wbs.webkit.WebView;
import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.browser.actions.JsBridgeListener;
import com.weibo.planetvideo.browser.actions.WebViewEventListener;
import com.weibo.planetvideo.browser.view.WeiboWebView;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.event.RefreshEvent;
import com.weibo.planetvideo.framework.share.ShareData;
import com.weibo.planetvideo.framework.share.ShareType;
import com.weibo.planetvideo.framework.theme.YttriumSwitch;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.view.LoadingBar;
import com.weibo.planetvideo.framework.view.ToolBar;
import com.weibo.planetvideo.jsbridge.models.ShareParams;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.share.ShareLauncher;

public class BrowserFragment2 extends AbsPage implements JsBridgeListener, WebViewEventListener {

    public BrowserFragment2(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * Set when progress reaches 100 and cleared in onPageStarted; while false, onProgressChanged
     * keeps the loading bar visible.
     */
    protected boolean pageLoaded;

    protected WeiboWebView webView;

    private BrowserManager browserController;

    private RelativeLayout webViewContainer;

    protected LoadingBar loadingBar;

    protected ToolBar toolBar;

    private FrameLayout customViewContainer;

    private TextView titleView;
    private TextView shutdownButton;

    private ViewGroup errorView;

    private TextView errorText;

    private Button retryButton;

    private boolean titleLoading;

    /**
     * Raised by handleReceivedError and read by onPageFinished; only the retry button clears it,
     * so it persists across later page starts.
     */
    private boolean hasError;

    /**
     * url starts as the resolved argument URL and is then replaced by each URL passed to
     * onPageStarted; titleParam holds the last non-empty title query parameter parsed.
     */
    private String url, pageTitle, displayTitle, titleParam;

    /**
     * True once any parsed URL carries hide_more=1 or showmenu=0; it hides the right tool-bar
     * button and blocks sharing from it.
     */
    private boolean hideMenu;

    @Override
    public void onCreateView(Context context) {
        LogUtils.e("fragment", "onCreate");
        super.onCreateView(context);

        if (arguments == null) {
            return;
        }
        Uri uri = Uri.parse(arguments.getString("url"));
        if (uri != null && uri.isHierarchical()) {
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                url = uri.getQueryParameter("url");
                // The wrapper is parsed before the inner URL, so a title from the inner URL
                // overrides one from the wrapper.
                parseArguments(uri);
                String urlScheme = TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
                // An inner URL with no scheme, or a scheme other than http or https, is dropped,
                // so nothing else gets loaded.
                if (!"http".equalsIgnoreCase(urlScheme) && !"https".equalsIgnoreCase(urlScheme)) {
                    url = null;
                }
                if (!TextUtils.isEmpty(url)) {
                    parseArguments(Uri.parse(url));
                }
            } else {
                url = uri.toString();
                parseArguments(uri);
            }
        }
        // Views must exist before the manager below, because it takes the web view and the
        // custom-view container.
        initViews();
        // With no usable URL the page is popped; setup still continues, and loadUrl does nothing
        // for an empty url.
        if (TextUtils.isEmpty(url)) {
            finishBrowser();
        }
        // This page is both delegate and navigator, so the manager's web and bridge callbacks
        // arrive at the overrides in this class.
        browserController = new BrowserManager(getActivity(), webView);
        browserController.setDelegate(this);
        browserController.setContainer(customViewContainer);
        browserController.setNavigator(this);
        browserController.init();

        loadUrl();
    }

    /**
     * Only raises values: a non-empty title replaces titleParam, and the two flags can set
     * hideMenu but never clear it, so calling this on both wrapper and inner URL merges them.
     */
    private void parseArguments(Uri uri) {
        if (uri != null && uri.isHierarchical()) {
            String title = uri.getQueryParameter("title");
            if (!TextUtils.isEmpty(title)) {
                titleParam = title;
            }
            String hideMore = uri.getQueryParameter("hide_more");
            if ("1".equals(hideMore)) {
                hideMenu = true;
            }
            String showMenu = uri.getQueryParameter("showmenu");
            if ("0".equals(showMenu)) {
                hideMenu = true;
            }
        }
    }

    public void initViews() {
        RelativeLayout root = (RelativeLayout) findViewById(R.id.browserRoot);
        root.setBackgroundResource(R.color.c_ededed);

        YttriumSwitch.applySettings();
        webViewContainer = (RelativeLayout) findViewById(R.id.webview_container);
        // The web view is created in code and placed in webViewContainer, which the error-view
        // methods show and hide.
        webView = new WeiboWebView(getActivity());
        webViewContainer.addView(webView);

        initCustomView();
        loadingBar = (LoadingBar) findViewById(R.id.loading_bar);
        errorView = (ViewGroup) findViewById(R.id.ly_received_error);

        errorText = (TextView) findViewById(R.id.tvContent);
        retryButton = (Button) findViewById(R.id.btRetry);
        // Retry reloads the stored url and clears the error flag; errors from the reload can raise
        // it again before onPageFinished checks it.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl();
                hasError = false;
            }
        });
        toolBar = (ToolBar) findViewById(R.id.tb_title);
        toolBar.setBackgroundColor(BaseApp.getApp().getResources().getColor(R.color.c_fafafa));
        toolBar.setLeftButtonBackgroundResource(com.weibo.planetvideo.browser.R.drawable.common_button_back_black);
        toolBar.setRightButtonBackgroundResource(R.drawable.common_button_more_black);
        // onCreateView parses the arguments before calling initViews, so hideMenu is already final
        // here.
        if (hideMenu) {
            toolBar.setRightButtonVisibility(View.INVISIBLE);
        }
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.weibobrowser_title_content, null);
        toolBar.setTitleView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.titleView = (TextView) toolBar.findViewById(R.id.titleText);
        shutdownButton = (TextView) toolBar.findViewById(R.id.title_shutdown);
        // Closes the whole page at once, unlike the back button, which first steps back through
        // web history.
        shutdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.popPage();
            }
        });
        // The left button goes through onBackPressed; the right button shares unless the menu is
        // hidden.
        toolBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideMenu) {
                    return;
                }
                share();
            }
        });
        applyTextColors();
    }

    /**
     * Custom views get a black, full-size container attached directly to the activity's decor view
     * so it can cover the whole window; it starts hidden and is handed to the manager in
     * onCreateView.
     */
    protected void initCustomView() {
        customViewContainer = new FrameLayout(getActivity());
        customViewContainer.setBackgroundColor(Color.BLACK);
        customViewContainer.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(customViewContainer, lp);
    }

    private void share() {
        ShareLauncher.shareDataWithActions(getContext(), buildShareData(), 1, null);
    }

    /**
     * Builds share data from the parameters the page last sent through the bridge, or from the web
     * view when there are none. The URL fallbacks run in opposite orders: with bridge parameters
     * the web view's original URL is preferred over url, without them url is preferred. When the
     * last image field checked is non-empty, it replaces any sheet-subtitle or icon picture and
     * sets ShareType.IMG.
     */
    public ShareData buildShareData() {
        ShareData share = new ShareData();
        // onJsMessage stores the parameters under this key; the value is null until the page has
        // sent some.
        ShareParams shareParams = (ShareParams) browserController.getDataStore().get("s_k_jsbridge_share_data");
        if (shareParams != null) {
            if (!TextUtils.isEmpty(shareParams.getShareUrl())) {
                share.targetUrl = shareParams.getShareUrl();
            } else {
                String url = webView.getOriginalUrl();
                share.targetUrl = TextUtils.isEmpty(url) ? this.url : url;
            }
            if (shareParams.getShareContent() != null) {
                share.title = shareParams.getShareContent().getTitle();
                share.desc = shareParams.getShareContent().getDescription();
                share.sms = shareParams.getShareContent().getSms();
                if (!TextUtils.isEmpty(shareParams.getSheetSubtitle())) {
                    share.picUrl = shareParams.getSheetSubtitle();
                } else {
                    share.picUrl = shareParams.getShareContent().getIcon();
                }
                share.miniProPath = shareParams.getWechatMiniProgramPath();
                if (!TextUtils.isEmpty(shareParams.getWechatImage())) {
                    share.picUrl = shareParams.getWechatImage();
                    share.shareType = ShareType.IMG;
                }
                share.shareComposer = shareParams.getShareComposer();
            }
        } else {
            share.title = webView.getTitle();
            // Core type 1 selects a different description string; every other value gets the
            // default one.
            if (webView.getCoreType() == 1) {
                share.desc = BaseApp.getApp().getResources().getString(R.string.share_desc_yttrium);
            } else {
                share.desc = BaseApp.getApp().getResources().getString(R.string.share_desc);
            }
            String url = webView.getOriginalUrl();
            share.targetUrl = !TextUtils.isEmpty(this.url) ? this.url : url;
        }
        return share;
    }

    private void applyTextColors() {
        errorText.setTextColor(BaseApp.getApp().getResources().getColor(R.color.empty_view_text_color));
        retryButton.setTextColor(BaseApp.getApp().getResources().getColor(R.color.main_button_text_color_for_light_color_button));
        loadingBar.updateColor();
    }

    private void finishBrowser() {
        PageNavigator.popPage();
    }

    /**
     * Does nothing while url is empty, which covers the case where argument parsing found no
     * usable URL.
     */
    private void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            browserController.loadUrl(getActivity(), url);
        }
    }

    @Override
    protected boolean needUnregisteredOnPause() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // State 0 is sent on resume and 1 on pause, each after the manager's own lifecycle call.
        browserController.onResume();
        browserController.dispatchStateChanged(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        browserController.onPause();
        browserController.dispatchStateChanged(1);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        browserController.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the manager without filtering.
        browserController.forwardActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示错误页面
     */
    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        webViewContainer.setVisibility(View.GONE);
    }

    /**
     * 隐藏错误页面
     */
    private void hideErrorView() {
        errorView.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.VISIBLE);
    }

    private void ignoreUrl(String url) {
    }

    /**
     * Unsupported-scheme errors and failures on URLs that start with the prefix checked below are
     * ignored and leave the page visible; any other error marks the load as failed for
     * onPageFinished.
     */
    protected void handleReceivedError(WebView view, int errorCode, final String description,
                                       final String failingUrl) {
        if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            return;
        }
        if (failingUrl != null && failingUrl.startsWith("sinaweibo")) {
            return;
        }
        hasError = true;
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Once 100 is reached, the bar stays hidden for the rest of that load, even if later
        // progress values arrive, until onPageStarted clears pageLoaded.
        if (progress == 100) {
            pageLoaded = true;
        }
        if (!pageLoaded) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setProgress(progress);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        this.pageTitle = title;
        updateTitle();
    }

    @Override
    public void onShowCustomView(View customView, CustomViewCallback callback) {
        // setFullscreen's parameter is inverted: false sets FLAG_FULLSCREEN, so showing a custom
        // view makes the window full screen and hiding it clears the flag.
        setFullscreen(false);
    }

    @Override
    public void onHideCustomView() {
        setFullscreen(true);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        this.pageLoaded = false;
        startPageLoad(url);
    }

    /**
     * Each page start resets both titles to the loading text, so a later updateTitle can reach its
     * pageTitle branch and replace it with the real title.
     */
    protected void startPageLoad(String url) {
        this.url = url;
        pageTitle = AppHelper.getAppContext().getResources().getString(R.string.loadinfo);
        displayTitle = pageTitle;
        titleView.setText(displayTitle);
        titleLoading = false;
    }

    private void updateTitle() {
        String titleFromJS = browserController.getJsBridgeTitle();
        if (!webView.canGoBack()) {
            if (!TextUtils.isEmpty(titleFromJS)) {
                displayTitle = titleFromJS;
            } else if (!TextUtils.isEmpty(titleParam)) {
                // 支持通过URL参数 &title= 来设置页面标题
                displayTitle = titleParam;
            } else if (!TextUtils.isEmpty(pageTitle)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    pageTitle = webView.getTitle();
                    String currentUrl = webView.getUrl();
                    // 标题只是页面地址时不显示
                    if (!TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(currentUrl) &&
                            (currentUrl.contains(pageTitle)) && (currentUrl.contains(Uri.parse(currentUrl).getScheme() + "://" + pageTitle))) {
                        pageTitle = " ";
                    }
                }
                displayTitle = pageTitle;
            }
        } else {
            if (!TextUtils.isEmpty(titleFromJS)) {
                displayTitle = titleFromJS;
            } else if (!TextUtils.isEmpty(pageTitle)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    pageTitle = webView.getTitle();
                }
                displayTitle = pageTitle;
            } else if (!TextUtils.isEmpty(titleParam)) {
                displayTitle = titleParam;
            }
        }
        titleView.setText(displayTitle);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // While hasError is set, every finished load shows the error view; otherwise the page is
        // shown.
        if (hasError) {
            showErrorView();
        } else {
            hasError = false;
            hideErrorView();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        handleReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        ignoreUrl(url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    private void setFullscreen(boolean enabled) {
        // Using the flag as the mask changes only FLAG_FULLSCREEN: bits 0 clear it, and bits equal
        // to the flag set it.
        int bits = enabled ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onBackPressed() {
        // Steps back through web history and reveals the close button so the user can leave from
        // any depth; with no history it pops the page. The press is reported as handled either
        // way.
        if (webView.canGoBack()) {
            webView.goBack();
            shutdownButton.setVisibility(View.VISIBLE);
            return true;
        }
        PageNavigator.popPage();
        return true;
    }

    @Override
    public void onNavigate(String title) {
        // A bridge title is stored under the bridge-title key, and the displayed title is then
        // recomputed.
        browserController.getDataStore().put("s_k_jsbridge_title", title);
        updateTitle();
    }

    @Override
    public void onJsMessage(ShareParams params) {
        browserController.getDataStore().put("s_k_jsbridge_share_data", params);
    }

    @Override
    public void onRefresh() {
        // A refresh request from the bridge opens the share sheet without the hideMenu check that
        // the right button applies.
        share();
    }

    @Subscribe
    public void closeBrowser(RefreshEvent event) {
        if (event != null) {
            PageNavigator.popPage();
        }
    }

    @Subscribe
    public void closeBrowserPage(BrowserState state) {
        if (state == null || browserController == null) return;
        // Closes only when the posted state carries this page's manager hash, so other open
        // browser pages ignore the event.
        if (state.value == browserController.hashCode()) {
            PageNavigator.popPages(1);
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.weibobrowser_fragment_layout;
    }
}
