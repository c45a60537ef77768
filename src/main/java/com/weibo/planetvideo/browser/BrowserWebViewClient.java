/*
 * Forwards each WebView callback to a list of WebViewClientListener objects, built once in the
 * constructor by WebViewClientRegistry.createClients(). Each forwarded call also passes the host's
 * activity, and some pass the BrowserHost itself. Page, resource, SSL and error callbacks reach
 * every listener in list order. Request interception and URL overriding stop at the first listener
 * that claims the event.
 */
package com.weibo.planetvideo.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;

import com.sina.wbs.webkit.SslErrorHandler;
import com.sina.wbs.webkit.WebResourceResponse;
import com.sina.wbs.webkit.WebView;
import com.sina.wbs.webkit.WebViewClient;
import com.weibo.planetvideo.browser.actions.BrowserHost;
import com.weibo.planetvideo.browser.actions.WebViewClientListener;

import java.util.List;

public class BrowserWebViewClient extends WebViewClient
{
    /**
     * Filled once during construction and never replaced; its order decides which listener wins in
     * the first-match callbacks.
     */
    private List<WebViewClientListener> clients;
    private Activity activity;
    private BrowserHost presenter;

    /**
     * presenter must be non-null because getBaseActivity() is called on it at once; the activity
     * is read only here, so a later change in the host's activity is not seen.
     */
    public BrowserWebViewClient(BrowserHost presenter)
    {
        this.presenter = presenter;
        this.activity = presenter.getBaseActivity();
        initClients();
    }

    private void initClients()
    {
        clients = WebViewClientRegistry.createClients();
    }

    @Override
    public void onLoadResource(WebView webView, String url)
    {
        for (int index=0; index<clients.size(); index++)
        {
            clients.get(index).onUrlStarted(activity, webView, url);
        }
    }

    /**
     * The first listener to return a non-null response supplies it and later listeners are not
     * asked; if all return null, the WebView loads the request normally.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url)
    {
        for (int index=0; index<clients.size(); index++)
        {
            WebResourceResponse resourceResponse = clients.get(index).shouldInterceptRequest(activity, webView, url);
            if (resourceResponse != null)
            {
                return resourceResponse;
            }
        }
        return null;
    }

    /**
     * Returns true as soon as one listener handles the URL, skipping the rest; false lets the
     * WebView load it itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        for (int index=0; index<clients.size(); index++)
        {
            if (clients.get(index).shouldOverrideUrl(activity, presenter, webView, url))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap)
    {
        for (int index=0; index<clients.size(); index++)
        {
            clients.get(index).onPageStarted(activity, presenter, webView, url, bitmap);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url)
    {
        for (int index=0; index<clients.size(); index++)
        {
            clients.get(index).onPageFinished(activity, webView, url);
        }
    }

    /**
     * Every listener receives the same handler object.
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
    {
        for (int index=0; index<clients.size(); index++)
        {
            clients.get(index).onReceivedSslError(activity, webView, sslErrorHandler, sslError);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
    {
        for (int index=0; index<clients.size(); index++)
        {
            clients.get(index).onReceivedError(activity, webView, errorCode, description, failingUrl);
        }
    }
}
