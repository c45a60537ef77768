package com.sina.wbs.api;

import com.sina.wbs.webkit.ifs.IWebViewFactoryProvider;
import com.sina.wbs.webkit.ifs.IWebViewStatic;

/**
 * Interface used for accessing the providers for WBS WebView.
 */
public interface WebViewProviders {
    IWebViewFactoryProvider getPrimaryProvider();

	IWebViewFactoryProvider getSecondaryProvider();

    IWebViewStatic getStaticProvider();
}
