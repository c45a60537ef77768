/*
 * Builds flat key-value maps for logging: values of @LogField fields read by reflection, track
 * info fields under a caller prefix, per-effect render statistics, and image file attributes. Each
 * method returns a new HashMap, empty when the input is missing, never null, so callers can merge
 * the results without checks. toTrackInfoMap reuses toFieldMap on a WBTrackInfo built from the
 * given MD5.
 */
package com.sina.weibo.camerakit.utils;

import android.text.TextUtils;

import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.effectfilter.WBEffect;
import com.sina.weibo.camerakit.session.image.ImageInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogHelper {

    public static HashMap<String, Object> toFieldMap(Object obj) {
        HashMap<String, Object> params = new HashMap<>();
        if (obj != null) {
            Class<?> cls = obj.getClass();
            // Only fields declared by the object's own class are read, so annotated fields
            // inherited from a superclass are not included.
            Field[] declaredFields = cls.getDeclaredFields();
            for (Field declaredField : declaredFields) {
                LogField field = declaredField.getAnnotation(LogField.class);
                if (field == null) {
                    continue;
                }
                // setAccessible lets private fields be read. A field whose read throws is skipped
                // and left out of the map.
                declaredField.setAccessible(true);
                try {
                    String key = declaredField.getName();
                    params.put(key, declaredField.get(obj));
                } catch (Exception e) {

                }
            }
        }
        return params;
    }

    public static HashMap<String, Object> toTrackInfoMap(String prefix, String MD5) {
        HashMap<String, Object> params = new HashMap<>();
        // A null or empty MD5 yields an empty map without creating a WBTrackInfo.
        if (TextUtils.isEmpty(MD5)) {
            return params;
        }
        HashMap<String, Object> map = toFieldMap(new WBTrackInfo(MD5));
        for(Map.Entry<String, Object> pair : map.entrySet()) {
            // For example, prefix "src_" and an annotated field named width give the key
            // "src_width".
            String key = prefix + pair.getKey();
            params.put(key, pair.getValue());
        }
        return params;
    }

    public static HashMap<String, Object> effectStats(List<WBEffect> effects) {
        HashMap<String, Object> params = new HashMap<>();
        if (effects == null || effects.size() == 0) {
            return params;
        }
        double totalRenderTime = 0;
        for (WBEffect effect : effects) {
            // Keys embed each effect's id string, so two effects with the same id overwrite each
            // other's entries. The average frame time is rounded to three decimals.
            params.put("effect_" + effect.getIdString() + "_average_frame_time_f", ThreadUtils.roundToThousandth(effect.getStatistics().getRender_avg_frame_time()));
            params.put("effect_" + effect.getIdString() + "_error_count", effect.getStatistics().getRender_error_count());
            params.put("effect_" + effect.getIdString() + "_frame_count", effect.getStatistics().getRender_frame_count());
            totalRenderTime = Math.max(totalRenderTime, effect.getStatistics().getRender_frame_all_time());
        }
        return params;
    }

    public static HashMap<String, Object> imageInfoMap(ImageInfo imageInfo, String prefix) {
        HashMap<String, Object> param = new HashMap<>();
        if (imageInfo == null) {
            return param;
        }
        param.put(prefix + "_file_path", imageInfo.getPath());
        param.put(prefix + "_file_width", imageInfo.getWidth());
        param.put(prefix + "_file_height", imageInfo.getHeight());
        param.put(prefix + "_file_rotation", imageInfo.getRotation());
        param.put(prefix + "_file_type", 1);
        return param;
    }
}
