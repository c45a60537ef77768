/*
 * Builds per-material folder paths under external storage and decides whether a material's files
 * are present on disk. The root is fixed once when the class loads, and each material gets a
 * folder named after its app_resource_id.
 */
package com.sina.weibo.camerakit.effectfilter.util;

import android.os.Environment;

import com.sina.weibo.camerakit.effectfilter.materialeffect.bean.WBMaterial;

import java.io.File;

/**
 * 物料路径工具类
 *
 */
public class MaterialPaths {

    private static String rootDir;

    static {
        rootDir = Environment.getExternalStorageDirectory()+"/_material/";
    }

    public static boolean directoryExists(WBMaterial material) {
        File file = new File(getMaterialDir(material));
        return file.exists() && file.isDirectory();
    }

    public static boolean isMaterialDownloaded(WBMaterial material) {
        if (material == null) {
            return false;
        }
        if (!directoryExists(material)) {
            return false;
        }
        // A type 1 material counts as downloaded when <root><id>/<name>.png exists.
        if (material.resource_type == 1) {
            File file = new File(getMaterialDir(material), material.name + ".png");
            return file.exists() && file.isFile();
        }

        String jsonName;
        // Other types look one level deeper; for id a1 and name cat, type 6 checks
        // <root>a1/cat/config.json and any other type checks <root>a1/cat/cat.json.
        if (material.resource_type == 6) {
            jsonName = "config";
        } else {
            jsonName = material.name;
        }

        File file = new File(getMaterialDir(material)+material.name, jsonName + ".json");
        return file.exists() && file.isFile();
    }

    public static String getMaterialDir(WBMaterial material) {
        if (material == null) {
            // A null material yields an empty path string instead of an exception.
            return "";
        }
        return rootDir + material.app_resource_id + "/";
    }
}
