/*
 * Plain data holder for one downloadable material, with public fields read by MaterialWrapper and
 * MaterialPaths. Two materials are equal when their app_resource_id strings match, and
 * convertMaterials turns a list of them into wrappers.
 */
package com.sina.weibo.camerakit.effectfilter.materialeffect.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 物料实体
 *
 */
public class WBMaterial {
    public String app_resource_id;
    public int resource_type;
    public String name;
    public String description;
    public String thumbnail_url;
    public String file_url;
    public String md5;
    public ExtInfo ext_info;

    public static class ExtInfo {
        public ActionInfo actionInfo;
    }

    public class ActionInfo {
        public String value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WBMaterial) {
            // TextUtils.equals treats two null ids as equal, so two materials without ids compare
            // equal.
            return TextUtils.equals(((WBMaterial) obj).app_resource_id, app_resource_id);
        }
        return super.equals(obj);
    }

    public static List<MaterialWrapper> convertMaterials(List<WBMaterial> data) {
        List<MaterialWrapper> ret = new ArrayList<MaterialWrapper>();
        // A null list gives an empty list, and null entries are skipped, so [a, null, b] yields
        // two WEIBO wrappers.
        if (data == null) {
            return ret;
        }
        for (WBMaterial d : data) {
            if (d == null) {
                continue;
            }
            ret.add(new MaterialWrapper(d));
        }
        return ret;
    }
}
