/*
 * Wraps an optional WBMaterial with a source tag and offers null-tolerant accessors for its id,
 * name, thumbnail and numeric action. The from field decides every answer: NONE yields fixed
 * defaults, WEIBO reads the wrapped material, and any other value yields empty strings or -1.
 * Equality and the downloaded check also require WEIBO.
 */
package com.sina.weibo.camerakit.effectfilter.materialeffect.bean;

import android.text.TextUtils;

import com.sina.weibo.camerakit.effectfilter.util.MaterialPaths;

/**
 * 微博的物料
 *
 */
public class MaterialWrapper {

    public static final int NONE = 0;
    public static final int WEIBO = 1;

    /**
     * Source tag; the no-argument constructor leaves it NONE, and the material constructor sets
     * WEIBO.
     */
    public int from = NONE;

    public WBMaterial wbMaterial;


    public MaterialWrapper() {
    }

    public MaterialWrapper(WBMaterial wbMaterial) {
        this.wbMaterial = wbMaterial;
        from = WEIBO;
    }

    public String getId() {
        if (from == NONE) {
            // A NONE wrapper reports the fixed id "1", while its name and thumbnail are empty.
            return "1";
        } else if (from == WEIBO) {
            return wbMaterial != null ? wbMaterial.app_resource_id : "";
        }
        return "";
    }

    public String getName() {
        if (from == NONE) {
            return "";
        } else if (from == WEIBO) {
            return wbMaterial != null ? wbMaterial.name : "";
        }
        return "";
    }

    public String getThumbnail() {
        if (from == NONE) {
            return "";
        } else if (from == WEIBO) {
            return wbMaterial != null ? wbMaterial.thumbnail_url : "";
        }
        return "";
    }

    public int getAction() {
        if (from == WEIBO) {
            if (wbMaterial != null && wbMaterial.ext_info != null
                    && wbMaterial.ext_info.actionInfo != null) {
                try {
                    // Parses the action value as an integer, so "3" gives 3, while "abc" or a null
                    // value give -1 through the catch.
                    return Integer.parseInt(wbMaterial.ext_info.actionInfo.value);
                } catch (Exception e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof MaterialWrapper) {
            MaterialWrapper other = (MaterialWrapper) obj;
            // Two WEIBO wrappers with the same app_resource_id are equal even as distinct objects;
            // otherwise equality falls back to identity.
            if (from == WEIBO && other.from == WEIBO && wbMaterial != null
                    && other.wbMaterial != null
                    && TextUtils.equals(wbMaterial.app_resource_id, other.wbMaterial.app_resource_id)) {
                return true;
            }
        }
        return super.equals(obj);
    }

    public static boolean isDownloaded(MaterialWrapper mw) {
        if (mw == null) {
            return false;
        }
        // NONE wrappers count as not downloaded without touching the file system.
        if (mw.from == NONE) {
            return false;
        } else if (mw.from == WEIBO) {
            return MaterialPaths.isMaterialDownloaded(mw.wbMaterial);
        }
        return false;
    }
}
