/*
 * Stores manifests taken from a stream JSON object's "list" array as separate files in the
 * manifest cache directory and finds them again by cache key. buildCacheKey turns the media id,
 * type and optional parts into a Base64 file name. writeMpdFile replaces any existing file under a
 * class-wide lock. getCachedMpdPath refreshes a hit's modification time, so DashCacheSweeper's
 * oldest-first trimming spares recently read manifests. I/O errors while creating or writing a
 * file are logged and rethrown as IOException.
 */
package com.sina.weibo.player.dash;

import android.text.TextUtils;
import android.util.Base64;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.utils.Md5Util;
import com.sina.weibo.player.cache.CacheKeys;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashMpdCache {

    private static final String TAG = DashMpdCache.class.getSimpleName();

    /**
     * Writes each valid item to its own file, keyed by its media_id plus the shared type, prefix,
     * svip and objectId, and returns false as soon as one write yields no path. Invalid items are
     * skipped, so an empty list, or one with no valid items, returns true without writing
     * anything.
     */
    public static boolean isAllCached(JSONObject streamJsonObject, String mediaType, String prefix, String svip, String objectId) throws IOException {
        if (streamJsonObject == null || TextUtils.isEmpty(mediaType)) {
            return false;
        }
        JSONArray list = streamJsonObject.optJSONArray("list");
        if (list == null) {
            return false;
        }
        int listSize = list.length();
        JSONObject item;
        String mediaId;
        String dashCacheKey;
        String writeFilePath;
        for (int i = 0; i < listSize; ++i) {
            item = list.optJSONObject(i);
            if (!DashUtils.isValidItem(item)) {
                continue;
            }
            mediaId = item.optString("media_id");
            // mediaType was checked non-empty and isValidItem guarantees a media_id, so
            // buildCacheKey's argument check cannot throw here.
            dashCacheKey = buildCacheKey(mediaId, mediaType, prefix, svip, objectId);
            writeFilePath = writeMpdFile(dashCacheKey, item.toString());

            if(TextUtils.isEmpty(writeFilePath)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes only the first valid item whose media_id matches, under the caller's cacheKey rather
     * than one built here; returns null when nothing matches.
     */
    public static String saveMediaMpd(JSONObject streamJsonObject, String mediaId, String cacheKey) throws IOException {
        if (TextUtils.isEmpty(mediaId)) {
            return null;
        }
        if (streamJsonObject == null) {
            return null;
        }
        JSONArray list = streamJsonObject.optJSONArray("list");
        if (list == null) {
            return null;
        }
        int listSize = list.length();
        JSONObject item;
        String itemMediaId;
        for (int i = 0; i < listSize; ++i) {
            item = list.optJSONObject(i);
            if (!DashUtils.isValidItem(item)) {
                continue;
            }
            itemMediaId = item.optString("media_id");
            if (mediaId.equals(itemMediaId)) {
                return writeMpdFile(cacheKey, item.toString());
            }
        }
        return null;
    }

    private static String writeMpdFile(String cacheKey, String source) throws IOException {
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        String folder = getCacheFolder();
        if (TextUtils.isEmpty(folder)) {
            return null;
        }
        String filePath = buildFilePath(folder, cacheKey);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        // Holding the class lock across delete, create and write makes writes through this class
        // run one at a time, so two writers of the same key cannot interleave.
        synchronized (DashMpdCache.class) {
            File folderFile = new File(folder);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }

            File saveFile = new File(filePath);
            // An existing file is deleted and recreated; the stream below also opens with append
            // set to false, so no old content survives.
            if (saveFile.exists()) {
                Logger.logDebug(TAG, "delete old file", filePath);
                saveFile.delete();
            }

            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                Logger.logError(TAG, e);
                throw e;
            }

            BufferedWriter saveFileOut = null;
            try {
                saveFileOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(saveFile, false),
                        "utf-8"));
                saveFileOut.write(source);
                saveFileOut.flush();
                Logger.logVerbose(TAG, "saveMpdFile mpd", filePath);
                // The finally block still closes the writer after this return; a failure while
                // closing is ignored on both the success and the error path.
                return filePath;
            } catch (IOException e) {
                Logger.logError(TAG, e, "mpd saveMpdFile failed!");
                throw e;
            } finally {
                if (saveFileOut != null) {
                    try {
                        saveFileOut.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Returns the path only if the file exists, and stamps it with the current time so the sweeper
     * treats it as newly used. cacheKey must not be null, since the File(String, String)
     * constructor rejects a null child.
     */
    public static String getCachedMpdPath(String cacheKey) {
        String folder = getCacheFolder();
        if(TextUtils.isEmpty(folder)) {
            return null;
        }
        String filePath = buildFilePath(folder, cacheKey);
        if(TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if(file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return filePath;
        }
        return null;
    }

    public static String getCacheFolder(){
        return CacheKeys.getOrCreateCacheDirs().manifestDir;
    }

    private static String buildFilePath(final String folder, final String cacheKey){
        return new File(folder, cacheKey).getAbsolutePath();
    }

    /**
     * Throws IllegalArgumentException when mediaId or mediaType is empty. The key joins mediaId,
     * mediaType, a non-empty prefix and svip, the MD5 of a non-empty objectId, and 1 or 0 from
     * strategy switch 71, so toggling that switch changes every name. Example: mediaId "m1", type
     * "dash", nothing else, switch off gives "m1dash0", encoded as "bTFkYXNoMA==" plus ".wbdash2".
     */
    public static String buildCacheKey(String mediaId, String mediaType, String prefix, String svip, String objectId) {
        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(mediaType)) {
            throw new IllegalArgumentException("mediaId or protocol is empty. mediaId = "
                    + mediaId + " protocol = " + mediaType);
        }
        String cacheKey = mediaId + mediaType
                + (TextUtils.isEmpty(prefix) ? "" : prefix)
                + (TextUtils.isEmpty(svip) ? "" : svip)
                + (TextUtils.isEmpty(objectId) ? "" : Md5Util.md5(objectId))
                + (StrategyRegistry.isEnabled(71) ? 1 : 0);
        String suffix = "";
        // Only the exact type "dash" gets the dash suffix; any other type ends in ".wbgeneral".
        if("dash".equals(mediaType)){
            suffix = getDashSuffix();
        } else {
            suffix = ".wbgeneral";
        }
        // Base64.DEFAULT wraps long output with line breaks, which are stripped to keep the name
        // on one line; getBytes uses the platform default charset.
        String name = Base64.encodeToString(cacheKey.getBytes(), Base64.DEFAULT).replace("\n", "");
        name = name + suffix;
        return name;
    }

    private static String getDashSuffix() {
        return ".wbdash2";
    }
}
