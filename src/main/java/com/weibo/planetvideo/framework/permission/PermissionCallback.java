package com.weibo.planetvideo.framework.permission;

/**
 * Receives the permissions split into those granted and those denied.
 */
public interface PermissionCallback {

    /**
     * 已允许的权限
     *
     * @param permissions
     */
    public void onGranted(String[] permissions);

    /**
     * 拒绝的权限
     *
     * @param permissions
     */
    public void onDenied(String[] permissions);
}
