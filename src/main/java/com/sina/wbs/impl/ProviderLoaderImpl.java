/*
 * Supplies the web view factory providers. The yttrium primary and static providers are
 * instantiated reflectively through the ClassResolver from SdkCore and cached after the first
 * success, while the secondary provider is the platform singleton. A missing resolver or any
 * exception yields null without caching, so the next call tries again.
 */
package com.sina.wbs.impl;

import com.sina.wbs.SdkCore;
import com.sina.wbs.SdkInfo;
import com.sina.wbs.api.ClassResolver;
import com.sina.wbs.api.WebViewProviders;
import com.sina.wbs.utils.AppContextHolder;
import com.sina.wbs.utils.Logger;
import com.sina.wbs.webkit.android.WebViewFactoryProviderAndroid;
import com.sina.wbs.webkit.ifs.IWebViewFactoryProvider;
import com.sina.wbs.webkit.ifs.IWebViewStatic;

/**
 * Tool class that loads web view provider.
 */
public class ProviderLoaderImpl implements WebViewProviders {
    private IWebViewFactoryProvider primaryProvider;
    private IWebViewStatic staticProvider;

    @Override
    public IWebViewFactoryProvider getPrimaryProvider() {
        if (primaryProvider != null) {
            return primaryProvider;
        }
        try {
            ClassResolver resolver = SdkCore.getInstance().getClassResolver();
            if (resolver == null) {
                return null;
            }
            // newInstance needs an accessible no-argument constructor; a failure there, or a class
            // that does not implement the interface, lands in the catch below.
            IWebViewFactoryProvider provider =
                    (IWebViewFactoryProvider)(resolver.resolveClass("com.sina.weibo.yttrium.wbs" +
                            ".WebViewFactoryProviderYttrium").newInstance());
            SdkInfo info = SdkCore.getInstance().getDataCache();
            provider.initialize(AppContextHolder.getContext(), info);
            // Cached only after initialize returns, so an instance whose initialize threw is
            // discarded.
            primaryProvider = provider;
            return primaryProvider;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Override
    public IWebViewFactoryProvider getSecondaryProvider() {
        return WebViewFactoryProviderAndroid.getInstance();
    }

    @Override
    public IWebViewStatic getStaticProvider() {
        if (staticProvider != null) {
            return staticProvider;
        }
        try {
            ClassResolver resolver = SdkCore.getInstance().getClassResolver();
            if (resolver == null) {
                return null;
            }
            // Unlike the primary provider, this one is cached without an initialize call.
            staticProvider =
                    (IWebViewStatic)(resolver.resolveClass("com.sina.weibo.yttrium.wbs" +
                            ".WebViewStaticYttrium").newInstance());
            return staticProvider;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }
}
