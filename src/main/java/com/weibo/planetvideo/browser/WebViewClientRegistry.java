/*
 * Builds the listener list for BrowserWebViewClient by creating an instance, through reflection,
 * of each class name in a static list. That list holds one entry, CommonWeiboWebViewClient. A
 * class that cannot be found or created is logged and left out, so the rest of the list is still
 * built.
 */
package com.weibo.planetvideo.browser;

import com.weibo.planetvideo.browser.actions.WebViewClientListener;
import com.weibo.planetvideo.browser.webviewclient.CommonWeiboWebViewClient;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class WebViewClientRegistry
{
    private static String managerClientPrefix = "com.sina.weibo.browser.manager.webviewclient.";
    private static String paymentClientPrefix = "com.sina.weibo.payment.webviewclient.";


    /**
     * Filled by the static block below, and createClients keeps this order.
     */
    private static List<String> clientClassNames = new ArrayList<>();
    static
    {
        clientClassNames.add(CommonWeiboWebViewClient.class.getName());
    }

    /**
     * Returns a new list with new instances on each call; if no class can be created, the result
     * is empty rather than null.
     */
    public static List<WebViewClientListener> createClients()
    {
        List<WebViewClientListener> clients = new ArrayList<>();
        for (String clientName : clientClassNames)
        {
            WebViewClientListener clientListener = instantiateClient(clientName);
            if (clientListener != null)
            {
                clients.add(clientListener);
            }
        }
        return clients;
    }

    /**
     * Needs a public no-argument constructor. On the three caught exceptions it returns null, but
     * a class that is not a WebViewClientListener makes the cast throw ClassCastException, which
     * is not caught.
     */
    private static WebViewClientListener instantiateClient(String clientName)
    {
        WebViewClientListener clientListener = null;
        try
        {
            Class clientClass = Class.forName(clientName);
            Object client = clientClass.newInstance();
            clientListener = (WebViewClientListener) client;
        }
        catch (ClassNotFoundException e)
        {
            LogUtils.printStackTrace(e);
        }
        catch (InstantiationException e)
        {
            LogUtils.printStackTrace(e);
        }
        catch (IllegalAccessException e)
        {
            LogUtils.printStackTrace(e);
        }
        return clientListener;
    }
}
