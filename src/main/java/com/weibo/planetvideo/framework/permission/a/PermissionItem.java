package com.weibo.planetvideo.framework.permission.a;

/**
 * One row of the permission dialog: icon, name and why the app needs it.
 */
public class PermissionItem {
    private final int iconRes;
    private final String name;
    private final String description;

    public PermissionItem(int iconRes, String name, String description) {
        this.iconRes = iconRes;
        this.name = name;
        this.description = description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
