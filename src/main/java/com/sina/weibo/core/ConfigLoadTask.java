/*
 * Fetches the remote SDK config and passes it on to ResourceManager. doInBackground posts aid,
 * platform and sdk_content to the union_config endpoint and returns the response body as a string.
 * onPostExecute then hands that string, or null if the load failed, to
 * ResourceManager.applyConfig.
 */
package com.sina.weibo.core;

import android.content.Context;
import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.download.ResourceManager;
import com.sina.weibo.core.net.NetworkManagerImpl;
import com.sina.weibo.core.net.RequestParamImpl;
import com.sina.weibo.core.task.ExtendedAsyncTask;
import com.sina.weibo.core.utils.LogUtil;
import com.sina.weibo.core.utils.Utility;

public class ConfigLoadTask extends ExtendedAsyncTask {
    public static ChangeQuickRedirect changeQuickRedirect;


    private static final String TAG = "LoadConfigTask";
    private Context context;
    private String appKey;

    public ConfigLoadTask(Context context, String appKey) {
        // Only the application context is kept, so a long-running task holds no reference to an
        // Activity.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }


    @Override
    public Object doInBackground(Object[] params) {
        // The cast throws ClassCastException unless the runtime array really is a Void[].
        return loadConfig((Void[]) params);
    }

    public String loadConfig(Void... params) {
        if (PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 22, new Class[]{Void[].class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{params}, this, changeQuickRedirect, false, 22, new Class[]{Void[].class}, String.class);
        } else {
            try {
                Bundle bundle = new Bundle();
                // The aid is derived from the context and the app key by Utility and is sent as a
                // form field, not in the URL.
                String aid = Utility.getAid(context, appKey);
                LogUtil.d("robust", "aid=" + aid);
                bundle.putString("aid", aid);
                bundle.putString("platform", "android");
                bundle.putString("sdk_content", Utility.getSdkContent(context));
                // The weibo.core.api_host system property replaces the default host. The path
                // /2/sdk/union_config is appended directly, so a property value ending in a slash
                // yields a double slash.
                RequestParamImpl request = new RequestParamImpl.Builder().setUrl(System.getProperty("weibo.core.api_host", "https://api.weibo.cn") + "/2/sdk/union_config").addBodyParam(bundle).build();
                NetworkManagerImpl manager = new NetworkManagerImpl();
                String response = manager.post(request).string();
                LogUtil.d("robust", "response=" + response);
                return response;
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("robust", e.toString());
            }
            return null;
        }

    }

    @Override
    public void onPostExecute(Object result) {
        applyConfig((String) result);
    }

    public void applyConfig(String configJson) {
        if (PatchProxy.isSupport(new Object[]{configJson}, this, changeQuickRedirect, false, 23, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{configJson}, this, changeQuickRedirect, false, 23, new Class[]{String.class}, Void.TYPE);
            return;
        }
        // A new ResourceManager is built for each call, and a null config from a failed load is
        // passed through unchanged.
        ResourceManager resourceManager = new ResourceManager(context);
        resourceManager.applyConfig(configJson);
    }


}
