package com.weibo.planetvideo.framework.account.datasource;

import com.weibo.planetvideo.framework.account.model.OAuth2;
import com.weibo.planetvideo.framework.utils.JsonUtils;

/**
 * Converts the oauth2 column to and from JSON text. serialize and parse must stay symmetric, or
 * stored rows will not read back.
 */
public class OAuth2Converter {
    /**
     * 序列化 OAuth2 为 json 字符串
     *
     * @param oauth2 需要序列化的对象
     * @return {@link String} 序列化后的字符串
     */
    public static String serialize(OAuth2 oauth2) {
        return JsonUtils.toJson(oauth2);
    }

    /**
     * 将 json 字符串解析为 OAuth2 对象
     *
     * @param string 需要解析的 json 字符串
     * @return {@link OAuth2} 解析后的对象
     */
    public static OAuth2 parse(String string) {
        return JsonUtils.fromJson(string, OAuth2.class);
    }
}
