/*
 * Raw text with its url_struct link data, plus a styled spannableContent built on the client,
 * which transient keeps Gson from reading or writing.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.utils.spannableparse.OwnedSpannableBuilder;
import com.weibo.planetvideo.utils.spannableparse.hitstruct.models.UrlStruct;

import java.util.List;

public class SpannableText extends BaseType {
    public transient OwnedSpannableBuilder spannableContent;

    public String text;

    public List<UrlStruct> url_struct;
}
