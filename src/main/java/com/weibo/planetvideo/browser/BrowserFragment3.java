/*
 * A web page fragment that reads its target URL and display options from the host activity's
 * intent, builds a WeiboWebView with a toolbar, loading bar and error view, and hands loading and
 * bridge work to a BrowserManager. Control runs onCreate (which resolves url, title and hideMenu),
 * then onCreateView (which builds the views), then onViewCreated (which creates the manager and
 * starts the first load). Page and bridge events come back through the JsBridgeListener and
 * WebViewEventListener callbacks. Those callbacks update progress, the title and the error state,
 * and store the bridge title and share data in the manager's data store. browserPresenter is
 * assigned only in onViewCreated, so the lifecycle and callback methods that use it expect the
 * view to have been created.
 */
package com.weibo.planetvideo.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sina.wbs.webkit.CustomViewCallback;
import com.sina.wbs.webkit.SslErrorHandler;
import com.sina.wbs.webkit.WebView;
import com.weibo.planetvideo.browser.actions.JsBridgeListener;
import com.weibo.planetvideo.browser.actions.WebViewEventListener;
import com.weibo.planetvideo.browser.view.WeiboWebView;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.share.ShareData;
import com.weibo.planetvideo.framework.share.ShareType;
import com.weibo.planetvideo.framework.share.helper.ShareHelper;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.view.LoadingBar;
import com.weibo.planetvideo.framework.view.ToolBar;
import com.weibo.planetvideo.framework.theme.YttriumSwitch;
import com.weibo.planetvideo.jsbridge.models.ShareParams;

public class BrowserFragment3 extends Fragment implements JsBridgeListener, WebViewEventListener
{

    protected ToolBar toolBar;
    private RelativeLayout webViewContainer;
    protected WeiboWebView webView;
    protected LoadingBar loadingBar;
    private ViewGroup errorView;
    private TextView errorText;
    private Button retryButton;

    /**
     * Set in onCreate from the intent, then replaced by each URL reported through onPageStarted.
     * loadUrl, retry and buildShareData all read the latest value.
     */
    private String url;
    /**
     * Latched true at progress 100 and reset in onPageStarted, so the loading bar comes back for
     * the next page.
     */
    protected boolean progressComplete;
    /**
     * Set only by handleLoadError and cleared only by the retry button. onPageFinished reads it to
     * choose between the error view and the web view.
     */
    private boolean receivedError;
    private BrowserManager browserPresenter;

    /**
     * Holds the page's own title, or the loading placeholder. The title field below holds the
     * caller's title from the intent or the URI query.
     */
    private String pageTitle;
    private String title;

    private TextView titleText;
    private TextView closeText;
    private boolean loadingTitle;
    private String displayTitle;
    private FrameLayout customViewContainer;
    /**
     * Set when a URI has hide_more=1 or showmenu=0. It hides the toolbar's right button, and the
     * button's click handler also checks it.
     */
    private boolean hideMenu;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtils.debug("fragment", "onCreate");
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Without an activity or an intent, this returns early and skips the finish check at the
        // end.
        if (activity == null)
        {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent == null)
        {
            return;
        }
        Uri browserUri = intent.getData();
        // A missing or opaque data URI (for example mailto:) falls through to the extras branch
        // below.
        if (browserUri != null && browserUri.isHierarchical())
        {
            String scheme = browserUri.getScheme();
            // An http(s) data URI is the page itself, so its own title, hide_more and showmenu
            // query parameters are applied.
            if ("http".equals(scheme) || "https".equals(scheme))
            {
                url = browserUri.toString();
                handleUri(browserUri);
            }
            else
            {
                url = browserUri.getQueryParameter("url");
                handleUri(browserUri);
                String urlScheme = TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
                // Only http and https targets are kept, compared case-insensitively. A missing or
                // other scheme clears url, so the activity finishes below.
                if (!"http".equalsIgnoreCase(urlScheme) && !"https".equalsIgnoreCase(urlScheme))
                {
                    url = null;
                }

                //这里处理有url的情况
                if (!TextUtils.isEmpty(url))
                {
                    handleUri(Uri.parse(url));
                }
            }

        }
        else
        {
            // On the extras path, url and title come from the extras, and the url's own query may
            // then override title and set hideMenu.
            url = intent.getStringExtra("com_sina_weibo_weibobrowser_url");
            title = intent.getStringExtra("title");
            //这里处理有url的情况
            if (!TextUtils.isEmpty(url))
            {
                handleUri(Uri.parse(url));
            }
        }

        // Any path that leaves url empty ends the host activity, because there is nothing to load.
        if (TextUtils.isEmpty(url))
        {
            finishActivity();
        }
    }

    /**
     * An absent or empty title parameter leaves the current title. hideMenu is only ever set to
     * true here, never cleared.
     */
    private void handleUri(Uri browserUri)
    {
        // getQueryParameter throws on opaque URIs, hence the isHierarchical guard.
        if (browserUri != null && browserUri.isHierarchical())
        {

            String titleTmp = browserUri.getQueryParameter("title");
            if (!TextUtils.isEmpty(titleTmp))
            {
                title = titleTmp;
            }

            if ("1".equals(browserUri.getQueryParameter("hide_more")))
            {
                hideMenu = true;
            }

            if ("0".equals(browserUri.getQueryParameter("showmenu")))
            {
                hideMenu = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtils.debug("fragment", "onCreateView");

        View view = inflater.inflate(R.layout.weibobrowser_fragment_layout, null);

        YttriumSwitch.applySettings();

        webViewContainer = view.findViewById(R.id.webview_container);
        // The web view is built in code and placed in webViewContainer. showErrorView and
        // hideErrorView toggle that container, not the web view.
        webView = new WeiboWebView(getActivity());
        webViewContainer.addView(webView);

        // This needs the activity's window, so it must run while the fragment is attached.
        initCustomView();

        loadingBar = (LoadingBar) view.findViewById(R.id.loading_bar);
        errorView = (ViewGroup) view.findViewById(R.id.ly_received_error);
        errorText = (TextView) view.findViewById(R.id.tvContent);
        retryButton = (Button) view.findViewById(R.id.btRetry);
        retryButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Reloads the latest url and clears the error flag, so the next onPageFinished
                // shows the web view unless a new error is reported.
                loadUrl();
                receivedError = false;
            }
        });

        toolBar = (ToolBar) view.findViewById(R.id.tb_title);
        toolBar.setBackgroundColor(getResources().getColor(R.color.c_fafafa));
        toolBar.setLeftButtonBackgroundResource(R.drawable.navigationbar_close);
        toolBar.setRightButtonBackgroundResource(R.drawable.common_button_more_black);
        if (hideMenu)
        {
            toolBar.setRightButtonVisibility(View.INVISIBLE);
        }
        View titleLayout = inflater.inflate(R.layout.weibobrowser_title_content, null);
        toolBar.setTitleView(titleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both views are looked up through the toolbar because the title layout now lives inside
        // it.
        titleText = (TextView) toolBar.findViewById(R.id.titleText);
        closeText = (TextView) toolBar.findViewById(R.id.title_shutdown);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // The left button finishes the activity at once, without walking the web history as
        // handleBackPressed does. The right button opens the more dialog unless hideMenu is set.
        toolBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideMenu) {
                    return;
                }

                showMoreDialog();
            }
        });

        // This uses errorText, retryButton and loadingBar, so it must run after they are looked
        // up.
        applyThemeColors();

        ((RelativeLayout) view.findViewById(R.id.browserRoot)).setBackgroundResource(R.color.c_ededed);

        return view;
    }

    /**
     * Adds a hidden, black, match-parent FrameLayout straight to the activity's decor view. In
     * onViewCreated it is given to the manager as its container.
     */
    protected void initCustomView()
    {
        customViewContainer = new FrameLayout(getActivity());
        customViewContainer.setBackgroundColor(Color.BLACK);
        customViewContainer.setVisibility(View.GONE);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(customViewContainer, params);
    }

    private void showMoreDialog()
    {
        ShareData shareDataJsBridge = buildShareData();
        ShareHelper.getInstance().crateBrowserMoreDialog(getContext(), shareDataJsBridge, 1, null);
    }

    /**
     * Prefers the share parameters the page sent through the bridge (stored by onJsMessage).
     * Otherwise it falls back to the web view's title, a description chosen by the web core type,
     * and the page URL.
     */
    public ShareData buildShareData()
    {
        ShareData shareDataInfo = new ShareData();
        ShareParams shareParams;
        if ((shareParams = (ShareParams) browserPresenter.getDataStore().get("s_k_jsbridge_share_data")) != null)
        {
            if (!TextUtils.isEmpty(shareParams.getShareUrl()))
            {
                shareDataInfo.targetUrl = shareParams.getShareUrl();
            }
            else
            {
                String originalUrl = webView.getOriginalUrl();
                // With no share URL, the web view's original URL is used, and this.url only when
                // that is empty.
                shareDataInfo.targetUrl = TextUtils.isEmpty(originalUrl) ? url : originalUrl;
            }
            // Share parameters without content set only targetUrl, and the other ShareData fields
            // keep their defaults.
            if (shareParams.getShareContent() != null)
            {
                shareDataInfo.title = shareParams.getShareContent().getTitle();
                shareDataInfo.desc = shareParams.getShareContent().getDescription();
                shareDataInfo.sms = shareParams.getShareContent().getSms();
                // A mini-program picture takes precedence over the content icon.
                if (!TextUtils.isEmpty(shareParams.getWechatMiniProgramPic()))
                {
                    shareDataInfo.picUrl = shareParams.getWechatMiniProgramPic();
                }
                else
                {
                    shareDataInfo.picUrl = shareParams.getShareContent().getIcon();
                }
                shareDataInfo.miniProPath = shareParams.getWechatMiniProgramPath();
                // A wechat image overrides picUrl again and makes this an image share. When all
                // three pictures are set, the wechat image wins and shareType is IMG.
                if (!TextUtils.isEmpty(shareParams.getWechatImage()))
                {
                    shareDataInfo.picUrl = shareParams.getWechatImage();
                    shareDataInfo.shareType = ShareType.IMG;
                }
                shareDataInfo.shareComposer = shareParams.getShareComposer();
            }
        }
        else
        {
            shareDataInfo.title = webView.getTitle();
            // Core type 1 selects the description string named for yttrium.
            if (webView.getCoreType() == 1)
            {
                shareDataInfo.desc = getString(R.string.share_desc_yttrium);
            }
            else
            {
                shareDataInfo.desc = getString(R.string.share_desc);
            }

            String originalUrl = webView.getOriginalUrl();
            // The fallback order is the reverse of the bridge branch: url wins here, and the
            // original URL is used only when url is empty.
            shareDataInfo.targetUrl = !TextUtils.isEmpty(url) ? url : originalUrl;
        }
        return shareDataInfo;
    }

    private void applyThemeColors()
    {
        errorText.setTextColor(getResources().getColor(R.color.empty_view_text_color));
        retryButton.setTextColor(getResources().getColor(R.color.main_button_text_color_for_light_color_button));
        loadingBar.updateColor();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be a StatisticsActivity. The manager is built after the
        // web view and custom container exist, and is initialised before the first loadUrl.
        browserPresenter = new BrowserManager((StatisticsActivity) getActivity(), webView);
        browserPresenter.setDelegate(this);
        browserPresenter.setContainer(customViewContainer);
        browserPresenter.setNavigator(this);
        browserPresenter.init();

        loadUrl();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        LogUtils.debug("fragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    private void finishActivity()
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }
        activity.finish();
    }

    private void loadUrl()
    {
        // An empty url loads nothing, including on retry.
        if (!TextUtils.isEmpty(url))
        {
            browserPresenter.loadUrl(getActivity(), url);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        browserPresenter.onResume();
        // The manager's own resume or pause handling runs before the state change is dispatched.
        browserPresenter.dispatchStateChanged(0);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        browserPresenter.onPause();
        browserPresenter.dispatchStateChanged(1);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        browserPresenter.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the manager, whatever the request code.
        browserPresenter.forwardActivityResult(requestCode, resultCode, data);
    }

    private void showErrorView()
    {
        // The error view and the web view container are shown one at a time.
        errorView.setVisibility(View.VISIBLE);
        webViewContainer.setVisibility(View.GONE);
    }

    private void hideErrorView()
    {
        errorView.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
    {
    }

    protected void handleLoadError(WebView webView, int errorCode, String description, String failingUrl)
    {
        if (errorCode == -10)
        {
            // unsupported scheme, not shown as a load error
            return;
        }
        else if (failingUrl == null || !failingUrl.startsWith("sinaweibo"))
        {
            receivedError = true;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        // Reaching 100 keeps the bar hidden until the next onPageStarted. For example, 30 shows
        // the bar at 30, 100 hides it, and a later 80 for the same page keeps it hidden.
        if (newProgress == 100)
        {
            progressComplete = true;
        }

        if (!progressComplete)
        {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setProgress(newProgress);
        }
        else
        {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        this.pageTitle = title;
        updateTitle();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback)
    {
        // Passing false makes setFullscreen set FLAG_FULLSCREEN, so the window is full screen
        // while the custom view shows. onHideCustomView passes true to clear the flag.
        setFullscreen(false);
    }

    @Override
    public void onHideCustomView()
    {
        setFullscreen(true);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        progressComplete = false;

        updatePageUrl(url);
    }

    /**
     * The new page's URL replaces url, and the title falls back to the loading placeholder until
     * onReceivedTitle runs updateTitle.
     */
    protected void updatePageUrl(String url)
    {
        this.url = url;

        pageTitle = AppHelper.getAppContext().getResources().getString(R.string.loadinfo);
        displayTitle = pageTitle;
        titleText.setText(displayTitle);
        loadingTitle = false;
    }

    /**
     * On the first page (no back history) the order is bridge title, caller title, then page
     * title. After navigation the page title comes before the caller title, so later pages show
     * their own title. When no source is non-empty, the previous displayTitle stays.
     */
    private void updateTitle()
    {
        String titleTmp = browserPresenter.getJsBridgeTitle();
        if (!webView.canGoBack())
        {
            if (!TextUtils.isEmpty(titleTmp))
            {
                displayTitle = titleTmp;
            }
            else if (!TextUtils.isEmpty(title))
            {
                displayTitle = title;
            }
            else if (!TextUtils.isEmpty(pageTitle))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    pageTitle = webView.getTitle();
                    String pageUrl = webView.getUrl();
                    if (!TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(pageUrl) && pageUrl.contains(pageTitle))
                    {
                        String scheme = Uri.parse(pageUrl).getScheme();
                        if (pageUrl.contains(scheme + "://" + pageTitle))
                        {
                            pageTitle = " ";
                        }
                    }
                }
                displayTitle = pageTitle;
            }
        }
        else
        {
            if (!TextUtils.isEmpty(titleTmp))
            {
                displayTitle = titleTmp;
            }
            else if (!TextUtils.isEmpty(pageTitle))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    pageTitle = webView.getTitle();
                }
                displayTitle = pageTitle;
            }
            else if (!TextUtils.isEmpty(title))
            {
                displayTitle = title;
            }
        }

        titleText.setText(displayTitle);
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url)
    {
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url)
    {
        if (receivedError)
        {
            showErrorView();
        }
        else
        {
            receivedError = false;
            hideErrorView();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
    {
        handleLoadError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        onDownloadStartInternal(url);
    }

    private void onDownloadStartInternal(String url)
    {
    }

    /**
     * The argument works against the window flag: true clears FLAG_FULLSCREEN and false sets it.
     * With FLAG_FULLSCREEN as the mask, setFlags changes only that bit.
     */
    private void setFullscreen(boolean isFullscreen)
    {
        int flag = isFullscreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Walks the web history first and shows the close text once a step back has been taken.
     * Returning false leaves back handling to the caller.
     */
    public boolean handleBackPressed()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
            closeText.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onNavigate(String title)
    {
        // Stores the title in the manager's data store, then redraws the toolbar title.
        browserPresenter.getDataStore().put("s_k_jsbridge_title", title);
        updateTitle();
    }

    @Override
    public void onJsMessage(ShareParams params)
    {
        // The saved parameters are read by buildShareData the next time the more dialog opens.
        // Nothing changes on screen now.
        browserPresenter.getDataStore().put("s_k_jsbridge_share_data", params);
    }

    @Override
    public void onRefresh()
    {
        // A bridge refresh opens the more dialog, and this path does not check hideMenu.
        showMoreDialog();
    }
}
