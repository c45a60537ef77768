/*
 * Concrete route builder that collects navigation settings and then starts the target Activity.
 * navigate runs the global interceptors from RouteTable, then the per-request ones, and reports
 * through the optional callback. If none intercepts, it uses the supplied Intent or builds one
 * from the page registered for the path, merges animation options, and launches with or without a
 * result code.
 */
package com.weibo.planetvideo.framework.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.ToastUtils;

import java.util.Collection;

public class RouteRequest implements RouteBuilder {
    private RouteParams params;

    private Intent intent;

    /**
     * When non-null, buildIntent passes it to the target as the "scheme_data_uri" extra.
     */
    private String dataUri;

    public RouteRequest() {
        this.params = new RouteParams();
    }

    public RouteBuilder setPath(String path) {
        params.setPath(path);

        return this;
    }

    /**
     * Replaces params with a fresh object, so any path, extras, flags or codes set before this
     * call are lost; set the uri first.
     */
    public RouteBuilder setUri(Uri uri) {
        params = new RouteParams();
        params.setUri(uri);

        return this;
    }

    public RouteBuilder setIntent(Intent intent) {
        this.intent = intent;

        return this;
    }

    @Override
    public RouteBuilder setRequestCode(int requestCode) {
        params.setRequestCode(requestCode);

        return this;
    }

    @Override
    public RouteBuilder setExtras(Bundle bundle) {
        params.setExtras(bundle);

        return this;
    }

    @Override
    public RouteBuilder setFlags(int flag) {
        params.setFlags(flag);

        return this;
    }

    public RouteBuilder setAnimations(int enterAnim, int exitAnim) {
        params.setEnterAnim(enterAnim);
        params.setExitAnim(exitAnim);

        return this;
    }

    @Override
    public RouteParams getParams() {
        return params;
    }

    public Intent buildIntent(Context context) {
        String path = params.getPath();
        // Without a path no lookup is possible, and returning null makes navigate report failure.
        if (TextUtils.isEmpty(path)) return null;

        RoutePage routePage = RouteTable.getInstance().findPage(path);
        if (routePage == null || routePage.getPageClass() == null) {
            // A path with no registered page also shows a short toast before null is returned.
            ToastUtils.showShort("没有找到该页面");
            return null;
        }

        Intent intent = new Intent();
        intent.setClass(context, routePage.getPageClass());

        Bundle extra = params.getExtras();
        if (extra != null) {
            intent.putExtras(extra);
        }

        if (dataUri != null) {
            intent.putExtra("scheme_data_uri", dataUri);
        }

        int flags = params.getFlags();
        if (flags != -1) {
            intent.addFlags(flags);
        }

        // Starting an Activity from a non-Activity context, such as an application context, needs
        // the new task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @Override
    public void navigate(StatisticsContext context) {
        RouteCallback callback = params.getCallback();

        // 尝试公有拦截器
        if (!params.isSkipInterceptors() && tryInterceptors(context, RouteTable.getInstance().getInterceptors(), params.getExcludedPaths())) {
            if (callback != null) {
                callback.onIntercepted(this);
            }

            return;
        }

        if (tryInterceptors(context, params.getInterceptors(), params.getExcludedPaths())) {
            // 尝试各自拦截器
            if (callback != null) {
                callback.onIntercepted(this);
            }

            return;
        }

        // A prebuilt intent from build(Intent) is used as is, and the path lookup only happens
        // without one.
        Intent intentDest = intent;
        if (intentDest == null) {
            intentDest = buildIntent(context.getSourceContext());
        }

        if (intentDest == null) {
            if (callback != null) {
                callback.onFailed(this);
            }

            return;
        }

        if (callback != null) {
            callback.onStart(this);
        }

        int requestCode = params.getRequestCode();

        Bundle bundle = null;
        if (params.getAnimOptions() != null) {
            bundle = params.getAnimOptions().toBundle();
        }

        // Custom animations merge into any options bundle already present. For example, enterAnim
        // set with exitAnim 0 still creates options, using 0 for the exit.
        if (params.getEnterAnim() != 0 || params.getExitAnim() != 0) {
            ActivityOptionsCompat animOptions = ActivityOptionsCompat.makeCustomAnimation(context.getSourceContext(),
                    params.getEnterAnim(),
                    params.getExitAnim());

            if (bundle == null) {
                bundle = animOptions.toBundle();
            } else {
                bundle.putAll(animOptions.toBundle());
            }
        }

        // Restricts intent resolution to the app's own package.
        intentDest.setPackage("com.weibo.planetvideo");

        // The result path casts the source context to Activity, so a request code above 0 needs an
        // Activity source.
        if (requestCode > 0) {
            ActivityCompat.startActivityForResult((Activity) context.getSourceContext(), intentDest, requestCode, bundle);
        } else {
            ActivityCompat.startActivity(context.getSourceContext(), intentDest, bundle);
        }

        // onFinish fires right after the start call returns, not when the started page closes.
        if (callback != null) {
            callback.onFinish(this);
        }
    }

    /**
     * 拦截处理
     */
    private boolean tryInterceptors(StatisticsContext context, Collection<RouteInterceptor> interceptors, Collection<String> excludedPaths) {
        // Stops at the first interceptor that returns true. For the global set, which comes from a
        // HashMap, the order is unspecified.
        for (RouteInterceptor interceptor : interceptors) {
            if (excludedPaths.contains(interceptor.getPath())) continue;

            if (interceptor.intercept(context, this)) return true;
        }

        return false;
    }
}
