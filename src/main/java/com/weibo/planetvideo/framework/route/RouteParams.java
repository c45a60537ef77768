/*
 * Mutable holder for everything one navigation needs: target path or uri, extras, request code,
 * intent flags, animations, and the interceptor settings navigate consults. RouteRequest owns one
 * instance and writes to it through its fluent setters.
 */
package com.weibo.planetvideo.framework.route;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @描述 路由参数
 */
public class RouteParams {

    /*
        路由页面路径
     */
    private String path;

    private Uri uri;

    private Bundle extras;
    /**
     * A value above zero makes navigate start the page for a result; 0 or a negative value starts
     * it normally.
     */
    private int requestCode;

    /**
     * -1 marks no flags. buildIntent adds flags only when the value differs from it, so a 0 passed
     * in still reaches addFlags.
     */
    private int flags = -1;

    /**
     * 0 means no custom animation; navigate builds a custom animation when either value is
     * non-zero.
     */
    private int enterAnim;
    private int exitAnim;

    private ActivityOptionsCompat animOptions;

    private List<RouteInterceptor> interceptors;
    /**
     * Interceptors whose paths are listed here are skipped in both the global and the per-request
     * interceptor passes.
     */
    private Set<String> excludedPaths;

    private boolean skipInterceptors;

    private RouteCallback callback;

    /**
     * Both collections start empty, so the interceptor loops can iterate them without null checks.
     */
    public RouteParams() {
        excludedPaths = new HashSet<>();
        interceptors = new ArrayList<>();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSkipInterceptors() {
        return skipInterceptors;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public ActivityOptionsCompat getAnimOptions() {
        return animOptions;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public void setEnterAnim(int enterAnim) {
        this.enterAnim = enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public void setExitAnim(int exitAnim) {
        this.exitAnim = exitAnim;
    }

    public RouteCallback getCallback() {
        return callback;
    }

    public List<RouteInterceptor> getInterceptors() {
        return interceptors;
    }

    public Set<String> getExcludedPaths() {
        return excludedPaths;
    }
}
