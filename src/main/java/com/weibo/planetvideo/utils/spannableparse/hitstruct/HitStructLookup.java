package com.weibo.planetvideo.utils.spannableparse.hitstruct;

import com.weibo.planetvideo.utils.spannableparse.hitstruct.models.UrlStruct;

import java.util.List;

/**
 * Finds the page data that belongs to a link in a text.
 */
public class HitStructLookup {

    /**
     * The first struct that claims the url, or null when there is none.
     */
    public static UrlStruct findStruct(String url, List<UrlStruct> structs) {
        if (url == null || structs == null) {
            return null;
        }
        for (UrlStruct struct : structs) {
            if (struct != null && struct.isHitStruct(url)) {
                return struct;
            }
        }
        return null;
    }
}
