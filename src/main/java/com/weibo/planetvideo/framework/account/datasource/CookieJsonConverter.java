/*
 * Turns a CookieData into a JSON string and back through JsonUtils, so Room can keep it in one
 * text column of the user table.
 */
package com.weibo.planetvideo.framework.account.datasource;

import androidx.room.TypeConverter;

import com.weibo.planetvideo.framework.account.model.CookieData;
import com.weibo.planetvideo.framework.utils.JsonUtils;

public class CookieJsonConverter {

    @TypeConverter
    public static String toJson(CookieData cookieData) {
        return JsonUtils.toJson(cookieData);
    }

    @TypeConverter
    public static CookieData fromJson(String data) {
        return JsonUtils.fromJson(data, CookieData.class);
    }

}
